package com.quariren.android.social.listeners;

// Marker interface for Twitter callbacks
public interface TwitterCallback {
}
