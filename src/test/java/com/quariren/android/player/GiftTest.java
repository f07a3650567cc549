/*
 * Checks gifts, top donors and reports in the player against a Live broadcaster. Results are
 * verified in the server's wallets and admin counters. pick opens the gift sheet and taps a
 * product by its coin label; card opens the broadcaster's card from the avatar. Changes on the
 * server show up later, so each check polls with AppRun.settle up to 20 times before it asserts.
 */
package com.quariren.android.player;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.fragment.CoinsFragment;
import com.quariren.android.fragment.DonorsFragment;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Gifts, top donors and reporting: the player's broadcaster card and gift sheet against the server's wallets. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void giftMovesCoinsAndIsRefusedWhenShort() {
        Live b = Live.broadcaster("Star " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        b.awaitViewer();
        long viewer = UserSession.getGraph().getUserId();
        pick(player, "50");
        // Polls until the viewer's balance moves off 100, which the loop treats as the starting
        // balance.
        for (int i = 0; i < 20 && b.wallet(viewer).get("coin").getAsDouble() == 100; i++) AppRun.settle();
        // A 50-coin gift takes 50 coins from the viewer and gives the broadcaster 50 gems.
        assertEquals(50, b.wallet(viewer).get("coin").getAsDouble(), 0);
        assertEquals(50, b.wallet(b.id).get("gem").getAsDouble(), 0);
        for (int i = 0; i < 20 && b.messages.isEmpty(); i++) AppRun.settle();
        assertEquals("donation", b.messages.get(0).optString("type"));
        java.util.List<String> chat = new java.util.ArrayList<>();
        // The chat texts are collected afresh each round until the amount 50 appears among them.
        for (int i = 0; i < 20 && !chat.contains("50"); i++) {
            AppRun.settle();
            chat.clear();
            Live.collect(player.findViewById(R.id.playerComments), chat);
        }
        assertTrue("the gift shows in the chat: " + chat, chat.contains("50"));
        // 500 exceeds the 50 coins left, so the app opens the coin shop instead of sending.
        pick(player, "500");
        AppRun.settle();
        assertTrue("short of coins: buy coins", player.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) instanceof CoinsFragment);
        // The refused gift left both wallets as they were.
        assertEquals(50, b.wallet(viewer).get("coin").getAsDouble(), 0);
        assertEquals(50, b.wallet(b.id).get("gem").getAsDouble(), 0);
        b.close();
    }

    @Test
    public void topDonorsOfTheStreamListTheGiver() {
        Live b = Live.broadcaster("Idol " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        b.awaitViewer();
        pick(player, "10");
        // Waits for the gift message, so the donation exists before the donors list is opened.
        for (int i = 0; i < 20 && b.messages.isEmpty(); i++) AppRun.settle();
        card(player).findViewById(R.id.userDetailTopDonorsContainer).performClick();
        AppRun.settle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.top_fragment_container) instanceof DonorsFragment);
        assertTrue(AppRun.texts(player).toString(), AppRun.texts(player).contains(UserSession.getGraph().getCurrentUser().getDisplayName()));
        b.close();
    }

    @Test
    public void reportReachesTheServer() {
        Live b = Live.broadcaster("Reported " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        card(player).findViewById(R.id.userDetailReportButton).performClick();
        AppRun.settle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Polls the admin report counter until the report is recorded.
        for (int i = 0; i < 20 && b.admin().get("reports").getAsInt() == 0; i++) AppRun.settle();
        assertEquals(1, b.admin().get("reports").getAsInt());
        b.close();
    }

    /** Opens the gift sheet and taps the product that costs the given coins. */
    static void pick(PlayerActivity player, String coins) {
        player.findViewById(R.id.playerDonation).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.app_donations_recycler_view);
        View item = null;
        // The products appear only after loading, so the search retries over up to 20 settles.
        // Only bound children are searched, so a product beyond the visible rows is not found.
        for (int i = 0; i < 20 && item == null; i++) {
            AppRun.settle();
            for (int c = 0; list.getAdapter() != null && c < list.getChildCount(); c++) {
                TextView t = list.getChildAt(c).findViewById(R.id.donation_text);
                if (coins.equals(t.getText().toString())) item = list.getChildAt(c);
            }
        }
        assertTrue("product costing " + coins, item != null);
        // The click goes to the row's donation_layout, not to the row itself.
        item.findViewById(R.id.donation_layout).performClick();
        AppRun.settle();
    }

    /** Taps the broadcaster's avatar and returns the card that opens. */
    static View card(PlayerActivity player) {
        player.findViewById(R.id.playerAvatar).performClick();
        AppRun.settle();
        // The window's decor view lets callers find any view in the card.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
