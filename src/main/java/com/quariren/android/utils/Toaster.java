/*
 * Shows toasts through a single static slot: each show cancels the previous toast first, so rapid
 * calls replace toasts rather than queue them, and every toast uses the application context.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Toast helper class.
 */
public class Toaster {

      private static Toast currentToast;

      public static void showToast(Context context, CharSequence message, int duration) {
            // A null context returns without cancelling the current toast.
            if (context == null) return;

            cancelToast();

            currentToast = Toast.makeText(context.getApplicationContext(), message, duration);
            currentToast.show();
      }

      public static void showToast(Context context, CharSequence message) {
            if (context == null) return;

            cancelToast();

            currentToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            currentToast.show();
      }

      public static void showToast(Context context, @StringRes int stringId) {
            if (context == null) return;

            cancelToast();

            currentToast = Toast.makeText(context.getApplicationContext(), stringId, Toast.LENGTH_SHORT);
            currentToast.show();
      }

      public static void showToast(Context context, int stringId, int duration) {
            if (context == null) return;

            cancelToast();

            currentToast = Toast.makeText(context.getApplicationContext(), stringId, duration);
            currentToast.show();
      }

      /**
       * Cancels and forgets the current toast; a second call is a no-op.
       */
      public static synchronized void cancelToast() {
            if (currentToast != null) {
                  currentToast.cancel();
                  currentToast = null;
            }
      }

}
