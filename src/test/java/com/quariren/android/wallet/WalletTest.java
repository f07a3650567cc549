/*
 * Drives the wallet screens from the profile tab and checks each amount both on the screen and in
 * the server's wallet data. Each test signs up a new user and sets its gems through the server's
 * admin endpoint. It then clicks buttons and rows and moves on with AppRun.follow and
 * AppRun.settle. Before each test a fresh InAppBillingService is bound as the billing component,
 * so purchase tests can seed a purchase and check whether it was consumed. Server reads go through
 * a plain HttpURLConnection with the session's bearer token.
 */
package com.quariren.android.wallet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.BuyCoinsActivity;
import com.quariren.android.activity.CashInActivity;
import com.quariren.android.activity.CashOutActivity;
import com.quariren.android.activity.CashOutConfirmationActivity;
import com.quariren.android.activity.MyDiamondsDetailActivity;
import com.quariren.android.fragment.CoinsFragment;
import com.quariren.android.iap.InAppPurchaseManager;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.session.UserSession;
import com.quariren.domain.result.ProductValue;
import com.quariren.sdk.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, cash in/out and the Play billing path, from the profile's coins and diamonds buttons. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The one store product these tests use; storeRow asserts that the server catalog's first
     * product has this SKU.
     */
    private static final String SKU = "consumable.coins_100";

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void store() {
        Application app = RuntimeEnvironment.getApplication();
        // Held purchases are cleared and a new service is bound for the billing component, so each
        // test starts owning nothing.
        InAppBillingService.clear();
        shadowOf(app).setComponentNameAndServiceForBindService(InAppBillingService.COMPONENT, new InAppBillingService(app));
    }

    /** The diamonds button opens the wallet on its diamonds tab, with the balances the server holds. */
    @Test
    public void walletShowsServerBalances() throws Exception {
        // 1234 gems, shown on the diamonds tab with a grouping comma.
        signUp(1234);
        Activity wallet = fromProfile(R.id.profileDiamonds);
        assertTrue(wallet instanceof MyDiamondsDetailActivity);
        // Page 1 of the pager is the diamonds tab.
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.walletViewPager)).getCurrentItem());
        assertEquals("1,234", text(wallet, R.id.gemsAvailableGems));
        // Coins read 100 even though signUp sets only gems, so a new account starts with 100
        // coins.
        assertEquals("100", text(wallet, R.id.coinsAvailableCoins));
    }

    /** Cash in 100 diamonds for 100 coins. */
    @Test
    public void cashInMovesDiamondsToCoins() throws Exception {
        signUp(250);
        Activity wallet = fromProfile(R.id.profileDiamonds);
        wallet.findViewById(R.id.gemsGetCoins).performClick();
        Activity cashIn = AppRun.follow(wallet);
        assertTrue(cashIn instanceof CashInActivity);
        row(cashIn, "100 diamonds to 100 coins").performClick();
        AppRun.settle();
        // Amounts come coins first, then gems: 100+100 coins and 250-100 gems give [200.0, 150.0].
        assertEquals("[200.0, 150.0]", wallets().toString());
        assertEquals("150", text(cashIn, R.id.cashInOutAvailableGems));
        assertTrue(dialogTexts().contains(cashIn.getString(R.string.purchase_success)));
    }

    /** Cash out 1000 diamonds to a PayPal address, through the confirmation screen. */
    @Test
    public void cashOutReachesConfirmationAndServer() throws Exception {
        signUp(1500);
        Activity confirm = cashOutConfirmation();
        assertTrue(confirm instanceof CashOutConfirmationActivity);
        confirmEmails(confirm, "pay@example.com", "pay@example.com");
        // 1500-1000 leaves 500 gems, and coins stay at 100.
        assertEquals("[100.0, 500.0]", wallets().toString());
        assertTrue(dialogTexts().contains(confirm.getString(R.string.cashout_confirmation_message)));
    }

    /** Cash in/out rule: with too few diamonds, cash out and cash in stop at the list with a message. */
    @Test
    public void tooFewDiamondsStopCashOutAndCashIn() throws Exception {
        signUp(999);
        Activity wallet = fromProfile(R.id.profileDiamonds);
        wallet.findViewById(R.id.gemsCashOut).performClick();
        Activity cashOut = AppRun.follow(wallet);
        assertTrue(cashOut instanceof CashOutActivity);
        // 999 gems is one short of 1000: a toast appears and no screen starts, so follow returns
        // the same activity.
        row(cashOut, "1000 diamonds to 10 USD").performClick();
        assertEquals(cashOut.getString(R.string.not_enough_diamonds_message), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.follow(cashOut) == cashOut);

        // Gems are lowered to 50, below the 100 that cash in needs.
        admin("{\"gems\": 50}");
        wallet.findViewById(R.id.gemsGetCoins).performClick();
        Activity cashIn = AppRun.follow(wallet);
        row(cashIn, "100 diamonds to 100 coins").performClick();
        AppRun.settle();
        assertEquals(cashIn.getString(R.string.not_enough_diamonds_message), ShadowToast.getTextOfLatestToast());
        // Neither refusal moved any amount.
        assertEquals("[100.0, 50.0]", wallets().toString());
    }

    /** Cash-out rules: the PayPal address must be valid and typed twice; the server's refusal is shown as it words it. */
    @Test
    public void paypalAddressChecksAndServerRefusal() throws Exception {
        signUp(1000);
        Activity confirm = cashOutConfirmation();
        // Mismatched addresses and then an invalid one are each refused by the form with a toast;
        // the unchanged amounts show that nothing reached the server.
        confirmEmails(confirm, "pay@example.com", "other@example.com");
        assertEquals(confirm.getString(R.string.cash_out_paypal_address_hint), ShadowToast.getTextOfLatestToast());
        confirmEmails(confirm, "not-an-address", "not-an-address");
        assertEquals(confirm.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("[100.0, 1000.0]", wallets().toString());
        // With 10 gems the form accepts the address and the server refuses, and its own wording is
        // shown as the toast.
        admin("{\"gems\": 10}");
        confirmEmails(confirm, "pay@example.com", "pay@example.com");
        assertEquals("Not enough diamonds", ShadowToast.getTextOfLatestToast());
        assertEquals("[100.0, 10.0]", wallets().toString());
    }

    /**
     * The coins button opens the coins screen with the server's balance. The product list stays empty
     * (FeatureFlags.isPurchaseFlowEnabled() is false), so the test taps a row as InAppViewHolder tags it;
     * the store stand-in answers unpaid, which the app takes as a cancelled buy: no message, no coins.
     */
    @Test
    public void buyingCoinsStopsAtTheStoresUnpaidAnswer() throws Exception {
        signUp(0);
        Activity coins = fromProfile(R.id.profileCoins);
        assertTrue(coins instanceof BuyCoinsActivity);
        assertEquals("100", text(coins, R.id.coinsAvailableCoins));
        assertTrue(AppRun.texts(coins).contains("Coins are bought in the store."));
        // No adapter is set because the list stays empty, so the tapped row is built by storeRow.
        assertNull(((RecyclerView) coins.findViewById(R.id.coinsList)).getAdapter());
        tap(coins, storeRow(coins));
        // The cancelled path shows only in the log: there is no dialog and the coins do not
        // change.
        assertTrue(logged("BuyCoinsFragment", "onPurchaseCancelled"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("[100.0, 0.0]", wallets().toString());
    }

    /** Purchase rule: a paid purchase the store did not sign is refused before it reaches the server, and stays unconsumed. */
    @Test
    public void unsignedPaidPurchaseIsRefused() throws Exception {
        signUp(0);
        Activity coins = fromProfile(R.id.profileCoins);
        View row = storeRow(coins);
        // Seeds an owned purchase; the returned data is what the paid result hands back below.
        String data = InAppBillingService.givePurchase(RuntimeEnvironment.getApplication().getPackageName(), SKU);
        tap(coins, row);
        // The buy flow must have started the store's intent sender with this request code, and the
        // result is fed back with the same code.
        assertEquals(10666, shadowOf(coins).getLastIntentSenderRequest().requestCode);
        shadowOf(coins).callOnActivityResult(10666, Activity.RESULT_OK, InAppBillingService.paidResult(data));
        AppRun.settle();
        // The error dialog appears and the wallet stays unchanged, so the purchase was not
        // credited.
        assertEquals("[An error occurred, Error 25 -1003, OK]", dialogTexts().toString());
        // The purchase is still owned, so it was not consumed.
        assertEquals(1, owned().size());
        assertEquals("[100.0, 0.0]", wallets().toString());
    }

    /** At start the app queries what the store holds; an unsigned pending purchase is not sent or consumed. */
    @Test
    public void pendingPurchaseAtStartIsNotDeliveredUnsigned() throws Exception {
        signUp(0);
        Application app = RuntimeEnvironment.getApplication();
        // Seeded before launch, so the app's startup inventory query finds it.
        InAppBillingService.givePurchase(app.getPackageName(), SKU);
        AppRun.launch();
        // The logs show the query finished and that the unsigned item was skipped.
        assertTrue(logged("StIabHelper", "Query inventory finished."));
        assertTrue(logged("IabHelper", "Purchase signature verification failed, not adding item"));
        assertEquals(1, owned().size());
        assertEquals("[100.0, 0.0]", wallets().toString());
    }

    // --- helpers

    private static void signUp(int gems) throws Exception {
        AppRun.signUp("Wallet Tester", "wallet-" + System.nanoTime() + "@example.com", "secret123");
        // Gems are set after sign-up, through the admin endpoint with the new user's token.
        admin("{\"gems\": " + gems + "}");
    }

    private static Activity fromProfile(int button) {
        Activity home = AppRun.launch();
        // The fourth bottom-navigation item opens the profile tab, where the coins and diamonds
        // buttons are.
        home.findViewById(R.id.bottomNavigationFourthItem).performClick();
        AppRun.settle();
        home.findViewById(button).performClick();
        return AppRun.follow(home);
    }

    private static Activity cashOutConfirmation() {
        Activity wallet = fromProfile(R.id.profileDiamonds);
        wallet.findViewById(R.id.gemsCashOut).performClick();
        Activity cashOut = AppRun.follow(wallet);
        row(cashOut, "1000 diamonds to 10 USD").performClick();
        return AppRun.follow(cashOut);
    }

    private static void confirmEmails(Activity confirm, String email, String again) {
        ((EditText) confirm.findViewById(R.id.email_et)).setText(email);
        ((EditText) confirm.findViewById(R.id.email_confirm_et)).setText(again);
        // Settles so that the form's checks, and any server call, finish before the caller reads
        // toasts or amounts.
        confirm.findViewById(R.id.confirm_email_button).performClick();
        AppRun.settle();
    }

    /** A row of the coins list as InAppViewHolder tags it: the catalog product with the store's details. */
    private static View storeRow(Activity coins) throws Exception {
        // The first in-app product of the server catalog; the brackets in types[] are
        // percent-encoded.
        JSONArray catalog = new JSONObject(http("GET", "payment-api/products?types%5B%5D=in-app-purchase", null)).getJSONArray("data");
        Product product = JsonUtils.fromJson(catalog.getJSONObject(0).toString(), Product.class);
        assertEquals(SKU, product.getSku());
        // A bare view carries the tag a list row would have: the product plus the store's SKU
        // details from InAppPurchaseManager.
        View row = new View(coins);
        row.setTag(new ProductValue<>(product, InAppPurchaseManager.getInstance().querySkuDetails(SKU)));
        return row;
    }

    /**
     * Calls the fragment's click handler directly with the tagged view, because the list has no
     * rows to click.
     */
    private static void tap(Activity coins, View row) {
        ((CoinsFragment) ((BuyCoinsActivity) coins).getSupportFragmentManager().findFragmentByTag("BuyCoinsFragment")).onClick(row);
        AppRun.settle();
    }

    private static View row(Activity activity, String description) {
        // Rows load asynchronously, so up to 20 settles are tried before failing with the screen's
        // texts.
        for (int i = 0; i < 20; i++) {
            RecyclerView list = activity.findViewById(R.id.cashInOutList);
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (description.equals(((TextView) row.findViewById(R.id.cashin_description)).getText().toString())) {
                    // The clickable part is the inner list_item_cashin view, not the row's root.
                    return row.findViewById(R.id.list_item_cashin);
                }
            }
            AppRun.settle();
        }
        throw new AssertionError("no row " + description + " in " + AppRun.texts(activity));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches on a substring of any message logged under the tag.
            if (item.msg.contains(message)) return true;
        }
        return false;
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; a dismissed one yields an empty list.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden branches are skipped and empty texts dropped, so the list holds only what is on
        // screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The purchases the store stand-in still holds for the app. */
    private static List<String> owned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asks a new service instance for the app's in-app purchase data list.
        return new InAppBillingService(app).getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    /** The signed-in user's coin and gem amounts as the server answers them. */
    private static List<Double> wallets() throws Exception {
        // The user's wallets in server order; amounts are read as doubles, hence 100.0.
        JSONArray data = new JSONObject(http("GET", "payment-api/users/" + UserSession.getGraph().getUserId() + "/wallets", null)).getJSONArray("data");
        List<Double> amounts = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) amounts.add(data.getJSONObject(i).getDouble("amount"));
        return amounts;
    }

    private static void admin(String json) throws Exception {
        // Sets fields on the user directly through the server's admin path, with the user's own
        // token.
        http("POST", "stub-admin/users/" + UserSession.getGraph().getUserId(), json);
    }

    private static String http(String method, String path, String json) throws Exception {
        // The path is joined to the base URL with a slash, so callers pass it without a leading
        // one.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + UserSession.getGraph().getAccessToken());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For error codes getInputStream throws, so the error stream is read instead and its body
        // becomes the assertion message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (c.getResponseCode() >= 400) throw new AssertionError(method + " " + path + ": " + body);
            return body;
        }
    }
}
