/*
 * Receives app state-event broadcasts and forwards their network-availability extra to a
 * ReachabilityListener. The listener is held only by a weak reference, so the receiver does not
 * keep it alive. A true extra calls onNetworkConnected and a false one calls
 * onNetworkDisconnected. A missing extra or a different action does nothing.
 */
package com.quariren.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quariren.android.utils.Logger2;

import java.lang.ref.WeakReference;

public class ReachabilityReceiver extends BroadcastReceiver {

    private static final String TAG = ReachabilityReceiver.class.getCanonicalName();

    private WeakReference<ReachabilityListener> listenerRef;

    public ReachabilityReceiver() {
    }

    public ReachabilityReceiver(ReachabilityListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Throws when the listener has been collected. With the no-argument constructor, listenerRef
     * is null and the get call itself throws. onReceive catches either case and only logs the
     * message.
     */
    private ReachabilityListener getListener() throws NullPointerException {
        ReachabilityListener listener = listenerRef.get();
        if (listener == null) {
            throw new NullPointerException("Reference is not available");
        }
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ReachabilityListener listener = getListener();
            String action = intent.getAction();
            // The action and extra names are plain strings here and must match the intents the app
            // sends.
            if ("com.quariren.android.ACTION_STATE_EVENT".equals(action)) {
                if (intent.hasExtra("com.quariren.android.EXTRA_NETWORK_CONNECTION_AVAILABLE")) {
                    if (intent.getBooleanExtra("com.quariren.android.EXTRA_NETWORK_CONNECTION_AVAILABLE", false)) {
                        listener.onNetworkConnected();
                    } else {
                        listener.onNetworkDisconnected();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.d(TAG, e.getMessage());
        }
    }

    public interface ReachabilityListener {

        void onNetworkConnected();

        void onNetworkDisconnected();
    }
}
