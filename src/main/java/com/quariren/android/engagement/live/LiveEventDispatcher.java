/*
 * Receives socket stream events through a SocketIOReceiver registered on LocalBroadcastManager and
 * relays each one, in list order, to four fixed handlers: the user list manager,
 * LiveStreamManager, and the live and VOD stream list managers. Creating the instance registers
 * the receiver. release unregisters it and resume registers it again if needed, with the
 * registered flag keeping these calls from registering twice. init replaces the instance, while
 * getInstance creates one lazily from the app delegate's context.
 */
package com.quariren.android.engagement.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.stream.list.LiveStreamListManager;
import com.quariren.android.stream.list.VodStreamListManager;
import com.quariren.android.user.list.UserListManager;
import com.quariren.android.intent.SocketEventFilter;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.socket_io.SocketIOReceiver;
import com.quariren.android.utils.Logger2;
import com.quariren.sdk.model.StreamEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveEventDispatcher registers a SocketIOReceiver with the LocalBroadcastManager and forwards its
 * events to every handler in the list of aggregated listeners.
 *
 * Each listener is checked against null before it is called.
 */

public class LiveEventDispatcher implements LiveEventListener {

    /**
     * When true, each event is also logged under one tag before it is relayed.
     */
    private static boolean debug;

    @SuppressLint("StaticFieldLeak")
    private static LiveEventDispatcher instance;

    private Context appContext;
    private BroadcastReceiver receiver;
    private List<LiveEventHandler> listeners;

    private boolean registered = false;

    /**
     * Initializes the singleton instance.
     */
    public static void init(Context applicationContext) {
        // The old instance's receiver is unregistered first, so it stops relaying events before
        // the new instance registers its own.
        release();
        // getApplicationContext is taken again here, so an Activity passed in is not held by the
        // static instance.
        instance = new LiveEventDispatcher(applicationContext.getApplicationContext());
    }

    /**
     * Unregisters the receiver of the current instance.
     */
    public static void release() {
        if (instance != null) {
            instance.unregister();
        }
    }

    /**
     * Re-registers only when the receiver is not currently registered, and does nothing before any
     * instance exists.
     */
    public static void resume() {
        if (instance != null) {
            instance.ensureRegistered();
        }
    }

    public static LiveEventDispatcher getInstance() {
        if (instance == null) {
            instance = new LiveEventDispatcher(QuarirenSocialAppDelegate.getAppContext());
        }
        return instance;
    }

    private LiveEventDispatcher(Context applicationContext) {
        this.appContext = applicationContext;

        // Create event receiver
        registered = false;
        // The receiver is given this dispatcher as its listener, so socket events arrive at the
        // on* methods below.
        receiver = new SocketIOReceiver(this);

        // Install all available listeners
        listeners = new ArrayList<>();
        // Handlers receive each event in this sequence, so an earlier handler has already reacted
        // when a later one runs.
        listeners.add(UserListManager.getInstance());
        listeners.add(LiveStreamManager.getInstance());
        listeners.add(LiveStreamListManager.instance);
        listeners.add(VodStreamListManager.instance);

        register();
    }

    private void ensureRegistered() {
        if (!registered) {
            register();
        }
    }

    /**
     * Registration failures are printed and swallowed, leaving registered false so a later resume
     * tries again.
     */
    private void register() {
        try {
            if (appContext != null && receiver != null) {
                LocalBroadcastManager.getInstance(appContext).registerReceiver(
                        receiver, new SocketEventFilter()
                );
                registered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * registered is cleared only when unregistering succeeds, so a failed attempt still counts the
     * receiver as registered.
     */
    private void unregister() {
        try {
            if (appContext != null && receiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
                registered = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStreamLive(StreamEntity entity) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onUserGoingLiveEvent " + entity);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null)
                listener.onUserGoingLive(entity);
        }
    }

    @Override
    public void onStreamClosed(StreamRef streamRef) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onUserClosedLiveEvent " + streamRef);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onUserClosed(streamRef);
            }
        }
    }

    @Override
    public void onStreamSaved(StreamEntity entity) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onUserSavedLiveEvent " + entity);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onUserSaved(entity);
            }
        }
    }

    @Override
    public void onStreamDeleted(AdminStreamRef adminStreamRef) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onUserDeletedLiveEvent " + adminStreamRef);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onUserDeleted(adminStreamRef);
            }
        }
    }

    @Override
    public void onAllRoomCounters(AllRoomCounters counters) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onAllRoomCountersEvent " + counters);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onRoomCounters(counters);
            }
        }
    }

    @Override
    public void onUserBanned(UserBanned puser) {
        if (debug) {
            Logger2.debug("QuarirenTvManager", "onUserBannedEvent " + puser);
        }

        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onUserBanned(puser);
            }
        }
    }

    /**
     * Relays onReset to every handler; LiveStreamManager responds by reloading its first page.
     */
    public void reset() {
        for (LiveEventHandler listener : listeners) {
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    /**
     * Refresh interval for the stream list.
     */
    public static long getRefreshInterval() {
        // 5 × 60 × 1000 = 300000 ms; LiveStreamManager treats data older than this as stale.
        return 5 * 60 * 1000; // 5 minutes
    }
}
