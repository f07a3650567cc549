// Stand-in for AppsFlyer 4.x AppsFlyerLib: accepts settings and events and sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is never called and every call here sends nothing, unlike the SDK.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener) {
        return this;
    }

    public void setDebugLog(boolean shouldEnable) {
    }

    public void setAppInviteOneLink(String oneLinkId) {
    }

    public void startTracking(Application application) {
    }

    public void setCustomerUserId(String id) {
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
