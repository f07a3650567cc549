/*
 * Once the activity is created, asks the repository for cash-in products and lists them through a
 * CashInAdapter with this fragment as click listener. A click compares the Product stored in the
 * row's tag with the gem balance. If the balance covers it, a cash-in request is sent, and its
 * success rebinds rows, reloads wallets and shows a dialog. Each onWalletLoaded call updates the
 * balance label and rebinds rows. While a request is pending, the list is hidden and the host's
 * progress is shown.
 */
package com.quariren.android.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFragmentContainerActivity;
import com.quariren.android.adapter.donations.CashInAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.MicrotransactionEvent;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.Transaction;
import com.quariren.sdk.model.Wallet;

import java.text.NumberFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists cash-in products and buys one directly when the gem balance covers its source amount.
 */
public class CashInFragment extends BaseWalletFragment implements View.OnClickListener {

	/**
	 * Set by ButterKnife in onCreateView and cleared to null by unbind in onDestroyView, which is
	 * why the async callbacks check for null.
	 */
	@BindView(R.id.cashInOutList)
	RecyclerView recyclerView;
	@BindView(R.id.cashInOutAvailableGems)
	TextView diamonds;

	private Unbinder unbinder;

	public static CashInFragment newInstance() {
		return new CashInFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cash_in_out, container, false);

		unbinder = ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.CASH_IN));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		// The list is configured before loadProducts, so the adapter set when the response arrives
		// goes into a ready view.
		loadProducts();
	}

	@Override
	protected void onWalletLoaded(WalletManager walletManager) {
		// A missing manager or wallet maps to -1 and shows "-". Otherwise the amount is formatted
		// as a whole number with locale grouping, for example 1234.0 becomes "1,234" in an English
		// locale. The rows are then rebound.
		Wallet wallet = (walletManager != null) ? walletManager.getGemWallet() : null;
		double availableAmount = wallet != null ? wallet.getAmount() : -1;
		if (diamonds != null) {
			diamonds.setText(availableAmount >= 0 ? NumberFormat.getIntegerInstance().format(availableAmount) : "-");
		}
		notifyAdapter();
	}

	private void loadProducts() {
		showLoading();
		// A successful response with a body replaces the adapter with one built from its data,
		// which may be null. If the fragment has detached by then, it returns before hideLoading.
		// Error responses and network failures show a toast and restore the list.
		repository.getCashInProducts(0L, 100L, "android", new Callback<ProductsListResponse>() {
			@Override
			public void onResponse(Call<ProductsListResponse> call, Response<ProductsListResponse> response) {
				if (response.isSuccessful() && response.body() != null) {
					if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					ProductsListResponse res = response.body();
					List<Product> products = res != null ? res.getData() : null;
					if (recyclerView != null) {
						CashInAdapter cashInAdapter = new CashInAdapter(getActivity(), products, CashInFragment.this);
						recyclerView.setAdapter(cashInAdapter);
					}
				} else {
					Toaster.showToast(getActivity(), R.string.an_error_occurred);
				}
				hideLoading();
			}

			@Override
			public void onFailure(Call<ProductsListResponse> call, Throwable t) {
				Toaster.showToast(getActivity(), R.string.app_network_error);
				hideLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getTag() instanceof Product) {
			Product product = (Product)v.getTag();
			try {
				// An equal balance is enough: with 50 gems, a product whose source amount is 50 is
				// bought, while one costing 51 shows the not-enough message. Any exception here is
				// logged, not thrown.
				if (WalletManager.getInstance().getGemBalance() >= product.getSourceAmount()) {
					purchaseProduct(product);
				} else {
					Toaster.showToast(getActivity(), R.string.not_enough_diamonds_message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

	private void purchaseProduct(@NonNull final Product product) {
		showLoading();
		// Response handling, including hideLoading, runs only while the fragment is attached to a
		// live activity. On success it rebinds rows, reloads wallets, shows the success dialog and
		// tracks a transaction event. A network failure shows a toast and hides loading whether or
		// not the fragment is attached.
		repository.cashIn(product.getId(), new Callback<Transaction>() {
			@Override
			public void onResponse(Call<Transaction> call, Response<Transaction> response) {
				if (isAdded() && !(getActivity() == null || getActivity().isFinishing())) {
					if (response.isSuccessful()) {
						notifyAdapter();
						loadWallets();
						showPurchaseSuccess();
						AnalyticsRegistry.INSTANCE.getTracker().track(new MicrotransactionEvent.OtherTransactionEvent());
					} else {
						Toaster.showToast(getActivity(), R.string.an_error_occurred);
					}
					hideLoading();
				}
			}

			@Override
			public void onFailure(Call<Transaction> call, Throwable t) {
				Toaster.showToast(getActivity(), R.string.app_network_error);
				hideLoading();
			}
		});
	}

	private void showPurchaseSuccess() {
		// Any exception while building or showing the dialog is logged instead of escaping the
		// network callback.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.purchase_success);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	/**
	 * Rebinds the current adapter's rows without reloading products. Does nothing before an
	 * adapter is set or after the views are unbound.
	 */
	private void notifyAdapter() {
		if (recyclerView != null) {
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Progress is shown only when the host is an AbstractFragmentContainerActivity. The list
	 * becomes INVISIBLE until hideLoading reverses both steps.
	 */
	private void showLoading() {
		if (getActivity() instanceof AbstractFragmentContainerActivity) {
			((AbstractFragmentContainerActivity) getActivity()).showProgress();
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoading() {
		if (getActivity() instanceof AbstractFragmentContainerActivity) {
			((AbstractFragmentContainerActivity) getActivity()).hideProgress();
		}
		if (recyclerView != null) {
			recyclerView.setVisibility(View.VISIBLE);
		}
	}
}
