/*
 * Callbacks for stop, start and resume events; nothing here fixes their call order.
 */
package com.quariren.android.preference;

public interface LifecycleCallbacks {

    void onStop();

    void onStart();

    void onResume();
}
