/*
 * Registers the device for push notifications. It builds a DeviceRequestBody from the caller's app
 * and device details and posts it through the authenticated UserApi for the session's user.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.DelegatingCallback;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.Device;
import com.quariren.sdk.model.DeviceRequestBody;

/**
 * Repository for handling calls to the {@link UserApi} for tracking the user's device.
 */
public class DeviceRepositoryImpl extends AuthenticatedRepository<UserApi> implements DeviceRepository {

    DeviceRepositoryImpl(UserSession session, Class<UserApi> apiClass) {
        super(session, apiClass);
    }

    @Override
    public void registerDevice(String appVersion,
                               String model,
                               String os,
                               String osVersion,
                               String token,
                               retrofit2.Callback<Device> callback) {
        DeviceRequestBody body = new DeviceRequestBody()
                .applicationVersion(appVersion)
                .model(model)
                .operatingSystem(os)
                .operatingSystemVersion(osVersion)
                .token(token);
        // The user id is read from the session at call time, not taken from the caller. The
        // caller's callback is wrapped in DelegatingCallback.
        getApi().deviceRegistration(body, getSession().getUserId())
                .enqueue(new DelegatingCallback<>(callback));
    }
}
