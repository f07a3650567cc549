// Stand-in for firebase-iid FirebaseInstanceId: no Firebase server, so the instance issues its own token locally
// (kept until deleteInstanceId, after which getToken issues a new one).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This never returns null, while the library returns null until a token is ready.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws java.io.IOException {
        token = null;
    }
}
