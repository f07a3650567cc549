/*
 * Tags crash reports with the user's id; any failure, such as a null user or id, is printed and
 * ignored.
 */
package com.quariren.android.utils;

import com.crashlytics.android.Crashlytics;
import com.quariren.sdk.model.User;

public class UserTracker {

      public static void setCrashlyticsUser(User user) {
            try {
                  Crashlytics.setUserIdentifier(user.getId().toString());
            } catch (Exception e) {
                  e.printStackTrace();
            }
      }
}
