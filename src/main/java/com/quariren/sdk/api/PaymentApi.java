/*
 * Declares Retrofit calls for payments: POST endpoints that create cash-in, cash-out, donation,
 * in-app purchase and refund transactions, and GET endpoints for products, top donors and a user's
 * wallets. Request bodies are serialized by the Gson converter that ApiClient registers, which
 * matches the explicit JSON Content-Type header on each POST. Paths are relative, so they resolve
 * under the client's base URL.
 */
package com.quariren.sdk.api;

import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.ProductsListResponse;
import com.quariren.sdk.model.Transaction;
import com.quariren.sdk.model.TransactionCashInRequestBody;
import com.quariren.sdk.model.TransactionCashOut;
import com.quariren.sdk.model.TransactionCashOutRequestBody;
import com.quariren.sdk.model.TransactionDonation;
import com.quariren.sdk.model.TransactionDonationRequestBody;
import com.quariren.sdk.model.TransactionInAppPurchase;
import com.quariren.sdk.model.TransactionInAppPurchaseRequestBody;
import com.quariren.sdk.model.TransactionRefundRequestBody;
import com.quariren.sdk.model.WalletsListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentApi {
    
    /**
     * cashIn, like refund, is typed as the base Transaction, so the type selector in JsonConfig
     * chooses the concrete class from the response fields. For example, a response carrying a
     * receipt field is built as TransactionInAppPurchase.
     */
    @Headers("Content-Type:application/json")
    @POST("payment-api/transactions/cash-in")
    Call<Transaction> cashIn(@Body TransactionCashInRequestBody body);

    
    @Headers("Content-Type:application/json")
    @POST("payment-api/transactions/cash-out")
    Call<TransactionCashOut> cashOut(@Body TransactionCashOutRequestBody body);

    
    @Headers("Content-Type:application/json")
    @POST("payment-api/transactions/donation")
    Call<TransactionDonation> donation(@Body TransactionDonationRequestBody body);

    
    @GET("payment-api/products/{productId}")
    Call<Product> getProduct(@Path("productId") Long productId);

    
    @Headers("Content-Type:application/json")
    @POST("payment-api/transactions/in-app-purchase")
    Call<TransactionInAppPurchase> inAppPurchase(@Body TransactionInAppPurchaseRequestBody body);

    
    /**
     * Each element of typesUnder is sent as a separate types[] parameter. Any null argument,
     * including platform, is dropped from the query.
     */
    @GET("payment-api/products")
    Call<ProductsListResponse> products(@Query("types[]") List<String> typesUnder, @Query("offset") Long offset, @Query("limit") Long limit, @Query("platform") String platform);

    
    @Headers("Content-Type:application/json")
    @POST("payment-api/transactions/refund")
    Call<Transaction> refund(@Body TransactionRefundRequestBody body);

    
    @GET("payment-api/streams/{streamId}/donors")
    Call<DonorsListResponse> streamTopDonors(@Path("streamId") String streamId);

    
    @GET("payment-api/users/{userId}/donors")
    Call<DonorsListResponse> userTopDonors(@Path("userId") Long userId);

    
    @GET("payment-api/users/{userId}/wallets")
    Call<WalletsListResponse> wallet(@Path("userId") Long userId);

}
