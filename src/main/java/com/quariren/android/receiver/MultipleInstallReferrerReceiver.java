/*
 * Forwards the install-referrer broadcast to this app's other receivers. When it arrives, the
 * package manager is asked for every receiver that declares the same action. The list is narrowed
 * to this app's receivers other than this class. Each one is created by reflection and its
 * onReceive is called directly with the original context and intent.
 */
package com.quariren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.utils.Logger2;

import java.util.List;

/**
 * Passes the {@code com.android.vending.INSTALL_REFERRER} broadcast on to every other
 * {@link BroadcastReceiver} of this app that handles that action.
 */
public class MultipleInstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG2 = "MultipleInstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Logger2.log(TAG2, "MultipleInstallReferrerReceiver called");

        String action = "com.android.vending.INSTALL_REFERRER";
        Intent callIntent = new Intent(action);

        PackageManager pm = context.getPackageManager();
        // The query intent names only the action, so the result includes matching receivers from
        // every installed app; the package check below narrows it.
        List<ResolveInfo> list = pm.queryBroadcastReceivers(callIntent, 0);

        for (ResolveInfo info : list) {

            // Only the receivers of this app are triggered.
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                continue;
            }

            // Testing the incoming intent's action means other broadcasts are never forwarded;
            // skipping this class's own name keeps it from calling itself recursively.
            if (action.equals(intent.getAction())
                && !getClass().getName().equals(info.activityInfo.name)) {
                Logger2.log(TAG2, "trigger onReceive: class: " + info.activityInfo.name);

                try {
                    // A fresh instance is built per broadcast, so each target needs a public
                    // no-argument constructor; its onReceive runs synchronously on this thread.
                    BroadcastReceiver br = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                    br.onReceive(context, intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(t);
                    Logger2.log(TAG2, "Error in BroadcastReceiver: " + info.activityInfo.name);
                }

            }
        }
    }
}
