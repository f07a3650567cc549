/*
 * Builds deep link strings on the app's own URI scheme, read from a string resource, by appending
 * a path for each screen.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quariren.android.R;

public class DeepLinks {

      public static String getScheme(Context context) {
            String scheme = context.getString(R.string.deep_link_scheme_2);
            return scheme + "://";
      }

      public static String getStreamLink(Context context, String id) {
            // An empty or null id yields the bare scheme with no path.
            return getScheme(context) + (TextUtils.isEmpty(id) ? "" : ("stream/show/" + id));
      }

      public static String getGoLiveResumeLink(Context context) {
            return getScheme(context) + "golive-resume";
      }

      public static String getProfileLink(Context context) {
            return getScheme(context) + "section/profile";
      }

      public static String getStoryLink(Context context, String id) {
            return getScheme(context) + "story/" + id;
      }

}
