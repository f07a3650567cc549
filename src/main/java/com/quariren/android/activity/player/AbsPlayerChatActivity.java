/*
 * Adds the chat list to the player. After the candy and socket setup, it finds the RecyclerView
 * whose id getSocialAccounts supplies and wraps it in a ChatController. It also mirrors the
 * activity's pause and resume into that controller, and items are added or cleared only through
 * it.
 */
package com.quariren.android.activity.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.engagement.ChatController;

public abstract class AbsPlayerChatActivity extends AbsPlayerCandiesActivity implements ChatController.ChatListener {
    private RecyclerView chatRecycler;
    private ChatController chatController;

    @Override
    protected void initViews() {
        super.initViews();
        chatRecycler = (RecyclerView) findViewById(getSocialAccounts());
        chatController = new ChatController(this, chatRecycler, this);
    }

    View onRecoverySent() {
        return chatRecycler;
    }

    void appendChatItem(ChatItem item) {
        // The null checks here and below cover calls made before initViews has created the
        // controller.
        if (chatController != null) {
            chatController.addItem(item);
        }
    }

    protected void clearChat() {
        if (chatController != null) {
            chatController.clearItems();
        }
    }

    protected abstract int getSocialAccounts();

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause runs before the chat controller pauses, and onResume keeps the same order,
        // calling super first.
        if (chatController != null) {
            chatController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatController != null) {
            chatController.resume();
        }
    }
}
