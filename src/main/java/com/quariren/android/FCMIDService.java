/*
 * When Firebase refreshes the instance ID token, this service reads the current token and passes
 * it to PushRegistrar to send to the server.
 */
package com.quariren.android;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quariren.android.fcm.PushRegistrar;

/**
 * 注册令牌刷新监听服务
 */

public class FCMIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // 获取刷新后的令牌
        PushRegistrar.sendRegistrationToServer(this, FirebaseInstanceId.getInstance().getToken());
    }
}
