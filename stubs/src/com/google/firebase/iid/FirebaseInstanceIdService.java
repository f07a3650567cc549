// Stand-in for firebase-iid FirebaseInstanceIdService: a service told when the token changes (by a run's own call, without a Firebase server).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
