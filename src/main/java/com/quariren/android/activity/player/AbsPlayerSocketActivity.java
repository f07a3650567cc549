/*
 * Manages the list of current viewers. initViews sets up the list, and each stream load reuses one
 * SocketRoomManager, created on the first load. That manager is bound to the list only for live
 * streams and is then refreshed. onStart and onStop start and stop it, and chat messages are sent
 * through it, with the outcome reported to an optional callback.
 */
package com.quariren.android.activity.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.concurrentviewers.ConcurrentViewerViewHolder;
import com.quariren.android.engagement.SocketRoomManager;
import com.quariren.android.widget.BugfixLinearLayoutManager;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

public abstract class AbsPlayerSocketActivity extends AbsPlayerVideoActivity implements ConcurrentViewerViewHolder.OnAvatarClickListener, SocketRoomManager.RoomListener {
    private RecyclerView viewersRecycler;
    private SocketRoomManager viewersController;

    public SocketRoomManager getViewersController() {
        return viewersController;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The manager is created only in onStreamLoaded, so an onStart before any stream has
        // loaded does nothing here.
        if (viewersController != null) {
            viewersController.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (viewersController != null) {
            viewersController.stop();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewersRecycler = (RecyclerView) findViewById(getViewersRecyclerId());
        viewersRecycler.setLayoutManager(new BugfixLinearLayoutManager(this, 0, false));
    }

    @Override
    protected void onStreamLoaded(StreamEntity stream) {
        super.onStreamLoaded(stream);
        // The manager is created once; a later reload through updateStream reuses the same
        // instance.
        if (viewersController == null) {
            viewersController = new SocketRoomManager(this, this);
        }
        if (StreamUtils.isLive(stream)) {
            viewersRecycler.setVisibility(View.VISIBLE);
            viewersController.bindViewers(viewersRecycler, this);
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout when the stream is
            // not live.
            viewersRecycler.setVisibility(View.INVISIBLE);
        }
        // Refresh runs for live and non-live streams alike.
        viewersController.refresh();
    }

    void sendViewerMessage(String message, final SocketRoomManager.RoomViewCallback callback) {
        // A failed send, including one made before the manager exists, is reported through
        // onRoomLeft, and a successful one through onRoomJoined. With a null callback, a failure
        // is swallowed.
        try {
            viewersController.sendChatMessage(message);
            if (callback != null) {
                callback.onRoomJoined();
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onRoomLeft();
            }
        }
    }

    @Override
    public boolean isOwner() {
        return false;
    }

    protected abstract int getViewersRecyclerId();

    public RecyclerView getViewersRecycler() {
        return viewersRecycler;
    }
}
