/*
 * Implements the payment calls on an authenticated PaymentApi client. Each method turns its
 * arguments into a query or request body, queues it asynchronously and wraps the caller's callback
 * in DelegatingCallback. The four product lookups share one products endpoint and differ only in
 * the list of product type strings they pass. The transaction methods each build their own request
 * body.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.DelegatingCallback;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.PaymentApi;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.InAppPurchaseInAppAndroidReceipt;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.Transaction;
import com.quariren.sdk.model.TransactionCashInRequestBody;
import com.quariren.sdk.model.TransactionCashOut;
import com.quariren.sdk.model.TransactionCashOutRequestBody;
import com.quariren.sdk.model.TransactionDonation;
import com.quariren.sdk.model.TransactionDonationRequestBody;
import com.quariren.sdk.model.TransactionInAppPurchase;
import com.quariren.sdk.model.TransactionInAppPurchaseRequestBody;
import com.quariren.sdk.model.WalletsListResponse;

import java.util.Arrays;
import java.util.Collections;

/**
 * Repository for handling requests to the {@link PaymentApi}.
 */
public class PaymentRepositoryImpl extends AuthenticatedRepository<PaymentApi>
    implements PaymentRepository {

  /**
   * Creates a new repository for the {@link PaymentApi}.
   * @param session the current session's information
   */
  PaymentRepositoryImpl(UserSession session) {
    super(session, PaymentApi.class);
  }

  @Override
  public void getCashInProducts(Long from,
      Long maxItems,
      String currency,
      retrofit2.Callback<ProductsListResponse> products) {
    // from, maxItems and currency are passed through unchanged; only the type filter is fixed
    // here.
    getApi().products(Collections.singletonList("cash-in"), from, maxItems, currency)
        .enqueue(new com.quariren.domain.network.callback.DelegatingCallback<>(products));
  }

  @Override public void getCashOutProducts(Long from, Long maxItems, String currency,
      retrofit2.Callback<ProductsListResponse> products) {
    // Same query as cash-in, with only the type string changed.
    getApi().products(Collections.singletonList("cash-out"), from, maxItems, currency)
        .enqueue(new DelegatingCallback<>(products));
  }

  @Override
  public void getDonationProducts(Long from,
      Long maxItems,
      String currency,
      retrofit2.Callback<ProductsListResponse> products) {
    // Donations span two product types, so one response covers both.
    getApi().products(Arrays.asList("donation-sticker", "donation-gift"), from, maxItems, currency)
        .enqueue(new DelegatingCallback<>(products));
  }

  @Override
  public void getInAppPurchaseProducts(Long from,
      Long maxItems,
      String currency,
      retrofit2.Callback<ProductsListResponse> products) {
    // The in-app purchase product type is the only filter set by this method.
    getApi().products(Collections.singletonList("in-app-purchase"), from, maxItems, currency)
        .enqueue(new DelegatingCallback<>(products));
  }

  @Override public void cashIn(Long productId, retrofit2.Callback<Transaction> transaction) {
    // The cash-in body carries only the product id.
    getApi().cashIn(new TransactionCashInRequestBody().productId(productId))
        .enqueue(new DelegatingCallback<>(transaction));
  }

  @Override public void cashOut(Long productId,
      String thirdPartyEmail,
      retrofit2.Callback<TransactionCashOut> transaction) {
    // The email and product id travel together in one body.
    getApi().cashOut(
        new TransactionCashOutRequestBody().email(thirdPartyEmail).productId(productId)).enqueue(
        new DelegatingCallback<>(transaction));
  }

  @Override public void donate(Long productId,
      String streamId,
      retrofit2.Callback<TransactionDonation> transaction) {
    // Links the donation product to a stream by id.
    getApi().donation(
        new TransactionDonationRequestBody().productId(productId).streamId(streamId)).enqueue(
        new DelegatingCallback<>(transaction));
  }

  @Override public void inAppPurchase(String sku,
      String packageName,
      String productId,
      Long purchaseTime,
      Integer purchaseState,
      String purchaseToken,
      retrofit2.Callback<TransactionInAppPurchase> transaction) {

    // The store purchase details are nested in an Android receipt object, while sku sits on the
    // outer body. No field is checked for null before sending.
    getApi().inAppPurchase(new TransactionInAppPurchaseRequestBody()
        .receipt(new InAppPurchaseInAppAndroidReceipt().packageName(packageName)
            .productId(productId)
            .purchaseTime(purchaseTime)
            .purchaseState(purchaseState)
            .purchaseToken(purchaseToken))
        .sku(sku)).enqueue(new DelegatingCallback<>(transaction));
  }

  @Override
  public void getStreamTopDonors(String streamId, retrofit2.Callback<DonorsListResponse> donors) {
    // Looks up top donors by stream id; the user variant below uses a numeric user id.
    getApi().streamTopDonors(streamId).enqueue(new DelegatingCallback<>(donors));
  }

  @Override
  public void getUserTopDonors(Long userId, retrofit2.Callback<DonorsListResponse> donors) {
    getApi().userTopDonors(userId).enqueue(new DelegatingCallback<>(donors));
  }

  @Override public void getWallet(Long walletId, retrofit2.Callback<WalletsListResponse> wallet) {
    // Fetches by a single wallet id, although the result type is a list response.
    getApi().wallet(walletId).enqueue(new DelegatingCallback<>(wallet));
  }
}
