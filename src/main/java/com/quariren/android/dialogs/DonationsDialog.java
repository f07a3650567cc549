/*
 * Bottom sheet that shows the coin balance and a horizontal list of donation products. show()
 * builds and displays it, and onCreate then starts two network calls in a chain: wallets first,
 * then products. Each call is handled by a Retrofit callback inside this dialog. The wallets are
 * stored in WalletManager before products are requested, so the balance on the coins button
 * reflects that response. A failed step shows a toast and dismisses the dialog, and every
 * dismissal is passed on to the listener.
 */
package com.quariren.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.quariren.android.R;
import com.quariren.android.adapter.donations.DonationAdapter;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Toaster;
import com.quariren.android.widget.BugfixLinearLayoutManager;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.Wallet;
import com.quariren.sdk.model.WalletsListResponse;

import java.text.NumberFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationsDialog extends BottomSheetDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Null is allowed on the dismiss and coins-button paths, which check for it; the listener is
     * also handed to the product adapter.
     */
    private final DonationsDialogListener listener;
    private RecyclerView recyclerView;
    /**
     * Built when the dialog is constructed, from the current user session graph.
     */
    private PaymentRepository paymentRepository = PaymentRepository.Factory.create(UserSession.getGraph());
    private Button coinsButton;
    private View progressBar;

    /**
     * From outside this class, a dialog can only be created through show().
     */
    private DonationsDialog(Context context, DonationsDialogListener listener) {
        super(context);
        this.listener = listener;
        View view = getLayoutInflater().inflate(R.layout.layout_donations_catalog, null);
        setContentView(view);

        // The dialog is its own dismiss listener, so onDismiss below sees every way it closes.
        setOnDismissListener(this);
        if (getWindow() != null) {
            // Removes the dimmed backdrop and makes the sheet container transparent, so only the
            // layout's own background is drawn over the screen behind it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            View bottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);

        }
        // Runs once the dialog is shown, when the content view has a measured height to use as the
        // peek height.
        setOnShowListener(dialog -> expandSheet(view, dialog));
        this.progressBar = view.findViewById(R.id.progressBarDonations);
        coinsButton = (Button) view.findViewById(R.id.app_donations_coins_button);
        coinsButton.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.app_donations_recycler_view);
        recyclerView.setLayoutManager(new BugfixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public static Dialog show(Context context, DonationsDialogListener listener) {
        Dialog dialog = new DonationsDialog(context, listener);
        dialog.show();
        return dialog;
    }

    private static void expandSheet(View container, DialogInterface dialogInterface) {
        // The content view's parent carries the BottomSheetBehavior. Setting its peek height to
        // the full content height makes the sheet open with all of its content visible.
        BottomSheetBehavior.from((View) container.getParent())
                .setPeekHeight(container.getHeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate once, on the first show(), so loading starts as the dialog
        // appears.
        loadWallets();
    }

    private void loadWallets() {
        showProgress();
        Callback<WalletsListResponse> docDataResponse = new Callback<WalletsListResponse>() {
            @Override
            public void onResponse(Call<WalletsListResponse> call, Response<WalletsListResponse> response) {
                // A response that arrives after the dialog has closed is ignored and changes
                // nothing.
                if (getContext() == null || !isShowing()) {
                    return;
                }
                if (response.isSuccessful()) {
                    WalletsListResponse listResponse = response.body();
                    List<Wallet> userWallets = listResponse != null ? listResponse.getData() : null;
                    // A null body stores null wallets and still moves on to loading products.
                    WalletManager.getInstance().setWallets(userWallets);
                    loadProducts();
                } else {
                    // showError() dismisses the dialog, and hideProgress() still runs after it.
                    showError();
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<WalletsListResponse> call, Throwable t) {
                showError();
                hideProgress();
            }
        };
        paymentRepository.getWallet(UserSession.getGraph().getUserId(), docDataResponse);
    }

    private void loadProducts() {
        Callback<ProductsListResponse> docDataResponse = new Callback<ProductsListResponse>() {
            @Override
            public void onResponse(Call<ProductsListResponse> call, Response<ProductsListResponse> response) {
                if (getContext() == null || !isShowing()) {
                    return;
                }
                ProductsListResponse listResponse = response.body();
                List<Product> products = listResponse != null ? listResponse.getData() : null;
                // Products are shown only when the call succeeded, the body had data and the list
                // view exists; otherwise the dialog closes with an error toast.
                if (response.isSuccessful() && recyclerView != null && products != null) {
                    try {
                        // The balance is a boxed Double, so a null balance throws on the > 0 test
                        // and, like any other failure here, falls back to the buy-coins label. For
                        // example, 1234.0 shows as 1,234 in an English locale, while 0 or less
                        // shows the label.
                        Double coins = WalletManager.getInstance().getCoinBalance();
                        if (coins > 0) {
                            coinsButton.setText(NumberFormat.getIntegerInstance().format(coins));
                        } else {
                            coinsButton.setText(R.string.word_buy_coins);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        coinsButton.setText(R.string.word_buy_coins);
                    }
                    coinsButton.setVisibility(View.VISIBLE);
                    DonationAdapter adapter = new DonationAdapter(getContext(), products, listener);
                    // Setting null first detaches any adapter from an earlier response before the
                    // new one is attached.
                    recyclerView.setAdapter(null);
                    recyclerView.setAdapter(adapter);
                } else {
                    Toaster.showToast(getContext(), R.string.an_error_occurred);
                    if (isShowing()) {
                        DonationsDialog.this.dismiss();
                    }
                }
                // Runs on both branches, after either the list or the error has been shown.
                hideProgress();
            }

            @Override
            public void onFailure(Call<ProductsListResponse> call, Throwable t) {
                showError();
                hideProgress();
            }
        };
        this.paymentRepository.getDonationProducts(0L, 100L, "android", docDataResponse);
    }

    private void showError() {
        // Does nothing when the dialog is already gone, so a late failure shows no toast.
        if (getContext() == null || !isShowing()) {
            return;
        }
        Toaster.showToast(getContext(), R.string.an_error_occurred);
        DonationsDialog.this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires on every dismissal, whether the user closed the sheet or an error path did.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.app_donations_coins_button) {
            if (listener != null) {
                // This button always passes false.
                listener.onBuyCoinsClicked(false);
            }
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks to the host: dismissal, taps on the coins button, and onProductSelected, which the
     * product adapter receives through this listener.
     */
    public interface DonationsDialogListener {
        void onDismissed();

        void onProductSelected(Product product);

        void onBuyCoinsClicked(boolean coinsExpected);
    }
}
