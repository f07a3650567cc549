package com.quariren.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractIapActivity;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.adapter.donations.DonorAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.MicrotransactionEvent;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.FeatureFlags;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.iap.InAppPurchaseManager;
import com.quariren.android.iap.util.IabHelper;
import com.quariren.android.iap.util.IabResult;
import com.quariren.android.iap.util.Inventory;
import com.quariren.android.iap.util.Purchase;
import com.quariren.android.iap.util.Purchase2;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.result.ProductValue;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.TransactionInAppPurchase;
import com.quariren.sdk.model.Wallet;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the coin balance and the coins that can be bought. The list is the server catalog filtered
 * by the store inventory. A purchase goes through the hosting AbstractIapActivity, which reports
 * back through the PurchaseListener methods here.
 */
public class CoinsFragment extends BaseWalletFragment
        implements View.OnClickListener, InAppPurchaseManager.PurchaseListener {

    private static final String TAG = "BuyCoinsFragment";

    private RecyclerView recyclerView;

    private View progressBar;

    private TextView availableCoinsText;

    public static CoinsFragment newInstance() {
        // Create a new instance of the coins fragment
        return new CoinsFragment();
    }

    // --- Fragment callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onOptionsItemSelected below is only called for this fragment because it opts into the
        // options menu.
        super.onCreate(savedInstanceState);

        // Enable options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // We have to inflate the view from res
        return inflater.inflate(R.layout.fragment_coins, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Products load only when both the purchase flow and donations are enabled. Otherwise the
        // list stays empty and no progress is shown.
        super.onViewCreated(view, savedInstanceState);

        // Find views
        recyclerView = (RecyclerView) view.findViewById(R.id.coinsList);
        // Initialize the layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Declares that the list's own size does not depend on its contents, so RecyclerView can
        // skip re-measuring when items change.
        recyclerView.setHasFixedSize(true);
        // Also add a divider
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        progressBar = view.findViewById(R.id.coinsProgressBar);

        // Find total credits text
        availableCoinsText = (TextView) view.findViewById(R.id.coinsAvailableCoins);

        // Get features configs
        FeatureFlags features = ConfigurationManager.getInstance().getConfiguration().getFeatureFlags();

        // Get the appropriate message based on the features gotten from the API
        String warningMessage = features.getInAppPurchaseText();
        // Find text view and set message
        ((TextView) view.findViewById(R.id.warningMessage)).setText(warningMessage);

        // Check if donation is enabled
        boolean isDonateEnabled = features.isDonationEnabled();

        // Check if we have donations enabled
        view.findViewById(R.id.coinsAvailableText)
                .setVisibility(isDonateEnabled ? View.VISIBLE : View.GONE);

        // Check if we have donations enabled
        view.findViewById(R.id.coinsStackIcon)
                .setVisibility(isDonateEnabled ? View.VISIBLE : View.GONE);

        // Check if we have donations enabled
        availableCoinsText.setVisibility(isDonateEnabled ? View.VISIBLE : View.GONE);
        // Check to see if I need to show coins or not
        if (features.isPurchaseFlowEnabled() && isDonateEnabled) {
            // Load current available products
            loadProducts();
        }
    }

    // --- Abstract callbacks
    @Override
    protected void onWalletLoaded(WalletManager wallets) {
        // Get wallet
        Wallet wallet = wallets != null
                ? wallets.getCoinWallet()
                : null;

        // Get the credits
        double credits = wallet != null
                ? wallet.getAmount()
                : -1d;

        // Validate the text label instance
        if (availableCoinsText != null) {
            // Set total credits
            availableCoinsText.setText(
                    // Do we actually have credits ? display them in an integer format
                    credits >= 0d
                            ? NumberFormat.getIntegerInstance().format(credits)
                            // No credits? display a hyphen "-"
                            : "-"
            );
        }
    }

    // --- Load products
    private void loadProducts() {
        // Display progress
        showProgress();

        // Create callback
        Callback<ProductsListResponse> callback = new Callback<ProductsListResponse>() {

            // Only a successful response with a body goes on to the inventory query. The progress
            // bar stays visible until queryInventory ends, so the other branch must hide it
            // itself.
            @Override
            public void onResponse(Call<ProductsListResponse> call, Response<ProductsListResponse> response) {
                // Check response status and body
                if (response.isSuccessful() && response.body() != null) {
                    Logger2.log(TAG, "ShopGetCatalogInappResponse: " + response);

                    // Get catalog
                    ProductsListResponse body = response.body();
                    // A body without data becomes an empty list. The inventory query still runs
                    // and ends with an empty adapter.
                    List<Product> products = body != null
                            ? body.getData()
                            : null;

                    // Check body and products
                    if (products == null) {
                        // Produce an empty list instead
                        products = new ArrayList<>();
                    }

                    // Launch query
                    queryInventory(products);
                } else {
                    // Display error
                    Toaster.showToast(getActivity(), R.string.an_error_occurred);

                    // Hide progress
                    hideProgress();
                }

            }

            // A transport failure shows the network message rather than the generic error used for
            // bad status codes.
            @Override
            public void onFailure(Call<ProductsListResponse> call, Throwable t) {
                // Display error
                Toaster.showToast(getActivity(), R.string.app_network_error);

                // Hide progress
                hideProgress();

            }

        };

        // Enqueue repository query, getting the first 100 android products
        repository.getInAppPurchaseProducts(0L, 100L, "android", callback);

    }

    private void queryInventory(final List<Product> products) {
        // Create temporary list
        List<String> skus = new ArrayList<>();

        // A SKU that appears twice in the catalog is queried twice and can be listed twice.
        for (Product product : products) {
            // Fill the list
            skus.add(product.getSku());
        }

        // Launch query
        InAppPurchaseManager.getInstance()
                .queryInventoryAsync(skus, new IabHelper.QueryInventoryListener() {

                    // This listener can fire after the view is gone, so recyclerView is checked
                    // for null. Every branch, including the catch, hides the progress bar, because
                    // loadProducts left it showing. Products whose SKU is missing from the
                    // inventory are left out, and catalog order is kept.
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Logger2.log(TAG, "Query inventory finished.");

                        // Any exception while matching or building the adapter is logged and shown
                        // as the generic error, so it does not escape the callback.
                        try {
                            // Check result and inventory
                            if (result != null && !result.isFailure()
                                    && inv != null
                                    // Check recycler view instance
                                    && recyclerView != null) {
                                // Wrap them
                                List<ProductValue<Purchase2>> items = new ArrayList<>();

                                // Match products with the inventory
                                for (Product product : products) {
                                    // Check if present in the inventory
                                    if (inv.hasPurchase(product.getSku())) {
                                        // Get the purchase
                                        Purchase2 purchase = inv.getPurchase(product.getSku());

                                        // Pair product and purchase
                                        items.add(new ProductValue(product, purchase));
                                    }
                                }

                                // Create adapter
                                DonorAdapter adapter = new DonorAdapter(getActivity(), items, CoinsFragment.this);

                                // Add adapter
                                recyclerView.setAdapter(adapter);

                                // Hide progress bar
                                hideProgress();

                            } else {
                                // Display error
                                Toaster.showToast(getActivity(), R.string.an_error_occurred);

                                // Hide progress
                                hideProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);

                            // Display error
                            Toaster.showToast(getActivity(), R.string.an_error_occurred);

                            // Hide progress
                            hideProgress();
                        }

                    }

                });

    }

    // --- Buy a product
    @Override
    public void onClick(View v) {
        // Only views tagged with a ProductValue start a purchase. The get-coins event is tracked
        // even when startPurchase returns early for an empty SKU or a non-IAP host.
        if (v != null && v.getTag() instanceof ProductValue) {
            ProductValue value = (ProductValue) v.getTag();
            // Start purchase
            startPurchase(value.getProduct().getSku());

            // Track the get coins event
            AnalyticsRegistry.INSTANCE.getTracker().track(
                    new MicrotransactionEvent.GetCoinsEvent(value.getProduct().getId().toString(), (Purchase2) value.getValue())
            );
        }

    }

    /**
     * Starts the store purchase flow only for a non-empty SKU and an AbstractIapActivity host.
     * Otherwise nothing happens and no listener method is called.
     */
    private void startPurchase(String sku) {
        try {
            // Check SKU
            if (TextUtils.isEmpty(sku)) {
                return;
            }

            // Check activity
            if (getActivity() instanceof AbstractIapActivity) {
                // Cast activity and begin purchase
                ((AbstractIapActivity) getActivity()).launchPurchaseFlow(sku, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    // --- UI
    private void showProgress() {
        // Validate progress bar instance
        if (progressBar != null) {
            // Set visible
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    private void hideProgress() {
        // Validate progress bar instance
        if (progressBar != null) {
            // Set gone
            progressBar.setVisibility(View.GONE);
        }

    }

    // --- Purchase listener
    @Override
    public void onPurchaseStarted(String sku) {
        Logger2.log(TAG, "onPurchaseStarted: " + sku);
    }

    @Override
    public void onPurchaseCancelled() {
        Logger2.log(TAG, "onPurchaseCancelled ");
    }

    /**
     * Shows a success dialog whose OK button leaves the screen, then reloads the balance.
     * recordPurchase sits outside the try, so it runs even when the activity is gone or the dialog
     * fails.
     */
    @Override
    public void onPurchaseCompleted(Purchase iap, TransactionInAppPurchase transaction) {
        Logger2.log(TAG, "onPurchaseSuccess: " + iap + " " + transaction);

        try {
            if (getActivity() != null) {
                // Display success dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.purchase_success);
                // We can close on ok
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go back
                        if (getActivity() != null) {
                            // Back is sent only if the fragment is still attached when OK is
                            // pressed.
                            getActivity().onBackPressed();
                        }
                    }
                });
                builder.show();

                // Load again the wallet
                loadWallets();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Track the get purchase event
        recordPurchase(iap, transaction);

    }

    /**
     * Expects a transaction that has a product. The extra store data is looked up by that
     * product's SKU.
     */
    private void recordPurchase(Purchase iap, TransactionInAppPurchase transaction) {
        // Get additional IAP data
        Purchase2 purchase = InAppPurchaseManager.getInstance().querySkuDetails(transaction.getProduct().getSku());

        // Track the get purchase event
        AnalyticsRegistry.INSTANCE.getTracker().track(new MicrotransactionEvent.GetPurchaseEvent(iap, transaction, purchase));

    }

    /**
     * Shows the store's error text in a dialog and reloads the balance, the same as after a
     * success.
     */
    @Override
    public void onPurchaseFailed(String error) {
        Logger2.log(TAG, "onPurchaseError: " + error);

        // Display error dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.an_error_occurred);
        builder.setMessage(error);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();

        // Load again the wallet
        loadWallets();

    }

    /**
     * When this screen closes over the player, the player is asked to show its donation dialog,
     * unless that activity is finishing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Show donation dialog after close
        if (getActivity() instanceof PlayerActivity
                && !getActivity().isFinishing()) {
            // Cast the activity
            ((PlayerActivity) getActivity()).showDonationDialog();
        }
    }

    // --- Options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like the back button. Returning true marks the item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            // Go back
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        } else {
            // Handle as usual
            return super.onOptionsItemSelected(item);
        }
    }

}
