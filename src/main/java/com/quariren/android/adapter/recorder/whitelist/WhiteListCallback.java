/*
 * Receives load errors and refresh-state changes from the paged adapter.
 */
package com.quariren.android.adapter.recorder.whitelist;

public interface WhiteListCallback {
    
    void onError(Throwable t);
    
    void onLoadingChanged(boolean isLoading);
}
