// Stand-in for firebase-iid FirebaseInstanceId: no Firebase server, so no token is ever issued (getToken returns null).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws java.io.IOException {
    }
}
