/*
 * Holds the user's wallet list in a process-wide singleton and looks wallets up by currency.
 * setWallets replaces the list, getCoinWallet and getGemWallet find the "coin" and "gem" wallets,
 * and the balance getters return 0 when no list has been set or no wallet matches.
 */
package com.quariren.android.engagement;

import com.quariren.sdk.model.Wallet;

import java.util.List;

public class WalletManager {

    private static WalletManager instance = new WalletManager();

    private List<Wallet> wallets;

    public static WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }
        return instance;
    }

    private WalletManager() {
    }

    public void setWallets(List<Wallet> wallets) {
        this.wallets = wallets;
    }

    public double getCoinBalance() {
        Wallet w = WalletManager.getInstance().getCoinWallet();
        return w != null ? w.getAmount() : 0;
    }

    public double getGemBalance() {
        Wallet w = WalletManager.getInstance().getGemWallet();
        return w != null ? w.getAmount() : 0;
    }

    public Wallet getCoinWallet() {
        return findWallet("coin");
    }

    public Wallet getGemWallet() {
        return findWallet("gem");
    }

    /**
     * Linear scan in which the first wallet with a matching currency wins; a null list or currency
     * gives null.
     */
    private Wallet findWallet(String currency) {
        if (wallets != null && currency != null) {
            for (Wallet wallet : wallets) {
                if (currency.equals(wallet.getCurrency())) {
                    return wallet;
                }
            }
        }
        return null;
    }
}
