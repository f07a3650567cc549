/*
 * Builds state-event broadcast intents on one shared action. Network availability uses a single
 * boolean extra, while socket invalidation uses a separate flag.
 */
package com.quariren.android.intent;

import android.content.Intent;

/**
 * Useful intent for triggering state events in the application.
 */
public class StateEventIntent extends Intent{

    public static Intent networkAvailableEvent()
    {
        return new StateEventIntent().putExtra("com.quariren.android.EXTRA_NETWORK_CONNECTION_AVAILABLE",true);
    }

    /**
     * Uses the same key as the available event, set to false, so receivers must read the value and
     * not just check the key.
     */
    public static Intent networkUnavailableEvent()
    {
        return new StateEventIntent().putExtra("com.quariren.android.EXTRA_NETWORK_CONNECTION_AVAILABLE",false);
    }

    public static Intent socketInvalidateEvent()
    {
        return new StateEventIntent().putExtra("com.quariren.android.EXTRA_NETWORK_SOCKET_INVALIDATE",true);
    }

    public StateEventIntent() {
        super("com.quariren.android.ACTION_STATE_EVENT");
    }

}
