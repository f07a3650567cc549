/*
 * Registers this device's Firebase token with the backend and keeps the result in shared
 * preferences. register checks Play services, then reuses the stored token if it was saved under
 * the current versionCode, or fetches a new one on a background task. postDeviceRegistration sends
 * version, model, OS and token, and on success stores the server's token and device id. unregister
 * deletes the instance id when a valid stored token exists. Every public entry point builds a
 * throwaway instance around the given context.
 */
package com.quariren.android.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.PackageInfoHelper;
import com.quariren.android.utils.PreferencesUtils;
import com.quariren.domain.repository.DeviceRepository;
import com.quariren.android.session.UserSession;
import com.quariren.sdk.model.Device;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushRegistrar {

    /**
     * The context serves preferences and package lookups. Only an Activity context lets
     * checkPlayServices show its error dialog.
     */
    private Context context;

    public static void register(Context context){
        new PushRegistrar(context).ensureRegistered();
    }

    public static void unregister(final Context context){
        new PushRegistrar(context).unregisterIfRegistered();
    }

    /**
     * Lets callers post a token they already hold, skipping the Play services check and the
     * stored-token lookup.
     */
    public static void sendRegistrationToServer(final Context context, final String regId){
        new PushRegistrar(context).postDeviceRegistration(regId);
    }

    private PushRegistrar(Context context) {
        this.context = context;
    }

    private void ensureRegistered() {
        // Without Play services nothing is fetched or posted.
        if (checkPlayServices()) {
            String regId = getStoredRegistrationId(context);
            if (TextUtils.isEmpty(regId)) {
                fetchToken();
            } else {
                Logger2.info("FCMHelper", "regId found");
                // A valid stored token is still posted on each call, so the backend gets the
                // current app version and OS details.
                postDeviceRegistration(regId);
            }
        }
    }

    private void fetchToken() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // This runs on the AsyncTask worker thread. A null result reaches
                    // onPostExecute and is dropped there by the empty check.
                    String regId = FirebaseInstanceId.getInstance().getToken();

                    msg = "Device registered";
                    Logger2.debug("FCMHelper", msg);

                    return regId;
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    Logger2.debug("FCMHelper", msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
                Logger2.debug("FCMHelper", "onPostExecute");
                // This runs back on the main thread and starts the network call from there.
                postDeviceRegistration(msg);
            }
        }.execute();
    }

    private void postDeviceRegistration(String regId) {
        // An empty or null token sends nothing and tracks no event.
        if (TextUtils.isEmpty(regId)) {
            return;
        }

        final String currentAppVersion = getAppVersionName(context);
        final String currentOSType = "Android";
        final String currentDeviceModel = Build.MODEL;
        final String currentSystemVersion = Build.VERSION.RELEASE;
        final String currentToken = regId;

        Callback<Device> deviceCallback = new Callback<Device>() {
            @Override public void onResponse(Call<Device> call, Response<Device> response) {
                if(response.isSuccessful()){
                    Logger2.info("FCMHelper", "DeviceApi.register Success");
                    try{
                        // The token stored is the one the server returns, not regId. It is saved
                        // with the current versionCode, so the next register call reuses it
                        // instead of fetching.
                        String storeRegId = response.body().getToken();
                        if (!TextUtils.isEmpty(storeRegId)) {
                            storeRegistrationId(context, storeRegId);
                        }
                        Long mDeviceID = response.body().getId();
                        // The id lands in the app's general preferences, not the "GCM" file that
                        // holds the token.
                        saveDeviceId(mDeviceID);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else Logger2.info("FCMHelper", "DeviceApi.register Error 1!");
            }

            @Override public void onFailure(Call<Device> call, Throwable t) {
                Logger2.info("FCMHelper", "DeviceApi.register Error 2!: "+t);
            }
        };

        DeviceRepository repository = DeviceRepository.Factory.create(UserSession.getGraph());
        repository.registerDevice(currentAppVersion, currentDeviceModel, currentOSType, currentSystemVersion,
                      currentToken, deviceCallback);

        // This event is tracked as soon as the request is queued, before any response, so it
        // counts failed registrations too.
        AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.ActionEvent.PushNotificationRegisterEvent(regId));

    }

    private void saveDeviceId(Long mDeviceID) {
        PreferencesUtils.getPreferences(context).edit().putLong("com.quariren.android.BUNDLE_STREAM_DEVICE_ID", mDeviceID).apply();
    }

    private void unregisterIfRegistered(){
        // getStoredRegistrationId returns empty after an app update, so unregister is skipped when
        // the token was saved under an older versionCode.
        if (!TextUtils.isEmpty(getStoredRegistrationId(context))){
            unregisterInBackground();
        } else {
            Logger2.info("FCMHelper", "regId is empty!");
        }
    }

    private void unregisterInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {

                    // This runs on the worker thread, and a failure only changes the logged
                    // message.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    msg = "Device unregister";

                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Logger2.debug("FCMHelper", "onPostExecute "+msg);
            }
        }.execute();
    }

    /**
     * commit() writes synchronously. Saving versionCode next to the token is what lets
     * getStoredRegistrationId reject it after an update.
     */
    public static void storeRegistrationId(final Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Logger2.debug("FCMHelper", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String regId = prefs.getString("registration_id", "");
        if (regId.isEmpty()) {
            Logger2.debug("FCMHelper", "Registration not found.");
            return "";
        }

        // A stored id is only valid for the app version that saved it
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger2.debug("FCMHelper", "App version changed.");
            return "";
        }
        return regId;
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // If the package can't be found, 0 is returned and compared like any other version.
            return 0;
        }
    }

    private static String getAppVersionName(Context context) {
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfo(context);
        // The fixed name stands in when the package gives none.
        return packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "4.14.0";
    }

    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            // 0 means Play services are available
            if (result != 0) {
                // The dialog, with request code 9000, appears only for resolvable errors and an
                // Activity context. Otherwise failure is silent.
                if (googleAPI.isUserResolvableError(result) && context instanceof Activity) {
                    googleAPI.getErrorDialog((Activity) context, result,
                            9000).show();
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return false;
    }

}
