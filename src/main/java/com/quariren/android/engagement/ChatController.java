/*
 * Sets up a RecyclerView as a chat list that stacks from the bottom and drifts back to the newest
 * item. Every scroll-state change cancels the pending scroll-to-bottom, and reaching idle
 * schedules it again 5000 ms later. The custom layout manager drops smooth scrolls unless the list
 * is idle, so the timer never fights a drag. pause and resume cancel and restart the timer. Clicks
 * on views tagged with a ChatUser go to the ChatListener.
 */
package com.quariren.android.engagement;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.ChatAdapter;
import com.quariren.android.adapter.TimedItemAnimator;
import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.model.chat.GiftMessage;

import javax.annotation.Nonnull;

public class ChatController implements View.OnClickListener {

    private ChatListener listener;
    private RecyclerView recyclerView;
    private ChatAdapter adapter;
    private Runnable scrollRunnable;
    private Handler handler;
    /**
     * Last state reported by the scroll listener; read by the layout manager override.
     */
    private int scrollState;
    private boolean paused = false;

    public interface ChatListener {
        void onItemClicked(@Nonnull ChatUser viewUser);
        void onAction(GiftMessage giftMessage);
    }

    public ChatController(@Nonnull Activity activity, @Nonnull RecyclerView recyclerView, @Nonnull ChatListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        // new Handler() binds to the Looper of the constructing thread, so the controller must be
        // created on a thread that has one, such as the UI thread.
        handler = new Handler();
        scrollRunnable = () -> scrollToBottom();
        this.recyclerView.setItemAnimator(new TimedItemAnimator());
        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(activity) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // A request made while dragging or settling is dropped rather than queued; the
                // next idle state schedules another attempt.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    super.smoothScrollToPosition(recyclerView, state, position);
                }
            }
        };

        // Scroll back to the newest item 5 seconds after the user stops scrolling
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                handler.removeCallbacks(scrollRunnable);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(scrollRunnable, 5000);
                }
            }
        });

        // Stacking from the end keeps a short chat pinned to the bottom of the list.
        chatLayoutManager.setStackFromEnd(true);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(chatLayoutManager);

        adapter = new ChatAdapter(this.recyclerView, this, listener);
        this.recyclerView.setAdapter(adapter);

    }

    private void scrollToBottom() {
        // With 12 items this targets index 11; an empty list targets 0.
        int index = adapter.getItemCount() > 0 ? adapter.getItemCount() - 1 : 0;
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(index);
        }
    }

    public void addItem(ChatItem item) {
        if (adapter != null) {
            adapter.addItem(item);
        }
    }

    public void clearItems() {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public void onClick(@Nonnull View v) {
        // A null or non-ChatUser tag is ignored.
        Object object = v.getTag();
        if (object instanceof ChatUser) {
            listener.onItemClicked((ChatUser) object);
        }
    }

    public void pause() {
        // The scroll listener stays attached, so a scroll that ends while paused schedules the
        // timer again.
        handler.removeCallbacks(scrollRunnable);
        paused = true;
    }

    public void resume() {
        // Acts only after a pause, and restarts the 5000 ms delay instead of scrolling at once.
        if (paused) {
            paused = false;
            handler.postDelayed(scrollRunnable, 5000);
        }
    }
}
