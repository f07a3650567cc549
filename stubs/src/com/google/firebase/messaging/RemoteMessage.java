// Stand-in for firebase-messaging RemoteMessage: a push message's data and collapse key, read from its bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Unlike Firebase, this keeps keys that start with "gcm." and the "message_type" key
            // in the data map.
            if (value instanceof String && !key.startsWith("google.") && !key.equals("collapse_key") && !key.equals("from")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }
}
