package com.quariren.android.fragment;

import com.quariren.android.engagement.WalletManager;
import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.sdk.model.Wallet;
import com.quariren.sdk.model.WalletsListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base wallet fragment class
 *
 */

public abstract class BaseWalletFragment extends BaseFragment {

    /**
     * Payment repository
     */
    protected PaymentRepository repository;

    {
        // Create injected repository
        repository = PaymentRepository.Factory.create(UserSession.getGraph());

    }

    @Override
    public void onResume() {
        // Wallets are reloaded on every resume, so subclasses get onWalletLoaded each time the
        // fragment comes back to the foreground.
        super.onResume();

        // Load the wallets after resume
        loadWallets();

    }

    /**
     * Load the wallets from server
     */
    protected void loadWallets() {
        Callback<WalletsListResponse> callback = new Callback<WalletsListResponse>() {

            // A response arriving after the fragment is detached is dropped, so onWalletLoaded is
            // not called from here for a detached fragment.
            @Override
            public void onResponse(Call<WalletsListResponse> call, Response<WalletsListResponse> response) {
                // Check if our fragment has been destroyed
                if (!isAdded()) {
                    // Do nothing
                    return;
                }

                // A successful response with an empty body still stores null wallets in the shared
                // manager and reports the manager, not null.
                if (response.isSuccessful()) {
                    // Get the body
                    WalletsListResponse body = response.body();

                    // Get wallets
                    List<Wallet> wallets = body != null
                            ? body.getData()
                            : null;

                    // Get the wallet manager
                    WalletManager manager = WalletManager.getInstance();

                    // Store the wallets
                    manager.setWallets(wallets);

                    // Call wallet loaded
                    onWalletLoaded(manager);
                } else {
                    // Notify null wallet manager as the request failed
                    onWalletLoaded(null);
                }

            }

            // A transport failure is reported the same way as a bad status code: with a null
            // manager.
            @Override
            public void onFailure(Call<WalletsListResponse> call, Throwable t) {
                // Notify null wallet manager as the request failed
                onWalletLoaded(null);

            }

        };

        // Load current user wallets
        repository.getWallet(UserSession.getGraph().getUserId(), callback);

    }

    /**
     * Called when the wallets are loaded
     *
     * @param manager The WalletManager instance, or null if the request failed
     */
    protected abstract void onWalletLoaded(WalletManager manager);

}
