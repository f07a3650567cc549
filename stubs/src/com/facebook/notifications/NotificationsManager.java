// Stand-in for Facebook in-app notifications (NotificationsManager): no card payload ever arrives, so none is shown.
package com.facebook.notifications;

import android.app.Activity;

public class NotificationsManager {
    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }
}
