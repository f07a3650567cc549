package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.Device;

/**
 * Repository for handling calls to the {@link UserApi} for tracking the user's device.
 */
public interface DeviceRepository extends ApiProvider<UserApi> {

    /**
     * Registers the mobile device with the backend to send push notifications.
     *
     * @param appVersion the currently running version of the app
     * @param model      the device's model
     * @param os         the device's operating system
     * @param osVersion  the device's operating system version
     * @param token      the device token
     * @param callback   the callback for the request response
     */
    void registerDevice(String appVersion,
                        String model,
                        String os,
                        String osVersion,
                        String token,
                        retrofit2.Callback<Device> callback);

    /**
     * Factory for creating a {@link DeviceRepository} object. Uses {@link DeviceRepositoryImpl} as
     * implementation.
     */
    class Factory {

        /**
         * Creates a {@link DeviceRepository}.
         *
         * @param userSession the user's session information
         * @return the created {@link DeviceRepository}
         */
        public static DeviceRepository create(UserSession userSession) {
            // Every call builds a new repository with its own API client. UserApi.class is passed
            // because the implementation's constructor takes the API class and hands it to
            // AuthenticatedRepository, which creates the service from it.
            return new DeviceRepositoryImpl(userSession, UserApi.class);
        }
    }
}
