/*
 * Declares the payment calls: product listings by category, cash-in, cash-out, donations, in-app
 * purchases, and wallet and top-donor lookups. A factory binds the calls to an authenticated
 * PaymentRepositoryImpl. Each call is asynchronous and answers through the Retrofit callback
 * passed last.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.PaymentApi;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.Transaction;
import com.quariren.sdk.model.TransactionCashOut;
import com.quariren.sdk.model.TransactionDonation;
import com.quariren.sdk.model.TransactionInAppPurchase;
import com.quariren.sdk.model.WalletsListResponse;

/**
 * Repository for handling requests to the {@link PaymentApi}.
 */
public interface PaymentRepository extends ApiProvider<PaymentApi> {

  /**
   * The implementation filters by the "cash-in" product type; from and maxItems are passed through
   * as paging values, along with currency.
   */
  void getCashInProducts(final Long from, final Long maxItems, final String currency, final retrofit2.Callback<ProductsListResponse> products);
  void cashIn(final Long productId, final retrofit2.Callback<Transaction> transaction);
  /**
   * The third-party email is sent in the body together with the product id.
   */
  void cashOut(final Long productId, final String thirdPartyEmail, final retrofit2.Callback<TransactionCashOut> transaction);

  void getCashOutProducts(final Long from, final Long maxItems, final String currency, final retrofit2.Callback<ProductsListResponse> products);
  /**
   * Covers both the "donation-sticker" and "donation-gift" types in one request.
   */
  void getDonationProducts(final Long from, final Long maxItems, final String currency, final retrofit2.Callback<ProductsListResponse> products);
  /**
   * Ties the donation to the stream with the given id.
   */
  void donate(final Long productId, final String streamId, final retrofit2.Callback<TransactionDonation> transaction);

  void getInAppPurchaseProducts(final Long from, final Long maxItems, final String currency, final retrofit2.Callback<ProductsListResponse> products);
  /**
   * All fields except sku go into an Android receipt nested in the request body.
   */
  void inAppPurchase(final String sku, final String packageName, final String productId, final Long purchaseTime, final Integer purchaseState, final String purchaseToken, final retrofit2.Callback<TransactionInAppPurchase> transaction);
  void getWallet(final Long walletId, final retrofit2.Callback<WalletsListResponse> wallet);
  /**
   * User and stream top donors use separate endpoints but share the DonorsListResponse result.
   */
  void getUserTopDonors(final Long userId, final retrofit2.Callback<DonorsListResponse> donors);
  void getStreamTopDonors(final String streamId, final retrofit2.Callback<DonorsListResponse> donors);

  /**
   * Factory for creating a {@link PaymentRepository} object. Uses {@link PaymentRepositoryImpl} as
   * implementation.
   */
  class Factory {

    /**
     * Creates a {@link PaymentRepository}.
     * @param userSession the user's session information
     * @return the created {@link PaymentRepository}
     */
    public static PaymentRepository create(UserSession userSession) {
      // The session supplies the bearer token used by every call on the returned repository.
      return new PaymentRepositoryImpl(userSession);
    }
  }
}
