/*
 * Shows the gem balance from a wallet and offers buttons to cash out or to get coins; each button
 * also logs an analytics event. onWalletLoaded, an override from BaseWalletFragment, receives the
 * WalletManager and writes the balance into a text view. That view is bound in onCreateView and
 * set to null in onDestroyView.
 */
package com.quariren.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.sdk.model.Wallet;

import java.text.NumberFormat;

public class GemsFragment extends BaseWalletFragment
{
    @BindView(R.id.gemsAvailableGems) TextView availableGems;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gems, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void onWalletLoaded(WalletManager walletManager)
    {
        Wallet wallet = walletManager == null ? null : walletManager.getGemWallet();
        // -1 stands for a missing manager or wallet. A negative amount shows as a dash. Any other
        // amount is formatted as a whole number with locale grouping; for example 12345.7 shows as
        // 12,346 in an English locale.
        double amount = wallet == null ? -1 : wallet.getAmount();
        // The view is null when the wallet arrives after onDestroyView, and then the text is left
        // alone.
        if (availableGems != null)
            availableGems.setText(amount >= 0 ? NumberFormat.getIntegerInstance().format(amount) : "-");
    }

    @OnClick(R.id.gemsCashOut)
    protected void cashoutClick()
    {
        // The cash-out screen opens first, and the analytics event is logged afterwards.
        IntentLauncher.startCashOut(getActivity());
        AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.GenericEventType.CashOutButtonEvent());
    }

    @OnClick(R.id.gemsGetCoins)
    protected void getCoinsClick()
    {
        IntentLauncher.startCashIn(getActivity());
        AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.GenericEventType.CashInButtonEvent());
    }
}
