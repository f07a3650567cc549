package com.quariren.android.iap.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies its listener whenever a broadcast is received.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private ReceivedListener listener;

    /**
     * The intent's contents are ignored; any broadcast triggers the callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }

    public interface ReceivedListener {

        void onBroadcastReceived();
    }
}
