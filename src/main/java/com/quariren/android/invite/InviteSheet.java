/*
 * Shows a bottom-sheet grid of invite channels and routes a tap to the matching InviteHelper
 * method. Each channel is an InviteTarget keyed by a package name. Targets that come with a
 * drawable resource are always listed. The others show the installed app's icon and are removed
 * when PackageManager cannot supply one. The package name is also the switch key on tap, so the
 * strings used to build the list and those in the switch must match.
 */
package com.quariren.android.invite;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;

import java.util.ArrayList;

public class InviteSheet {

    public static void show(final Activity activity) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
            final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_invite_friends, null);
            dialog.setContentView(dialogView);
            // The dialog becomes visible before the grid is filled; the adapter is attached later
            // in this same call.
            dialog.show();

            GridView gridView = (GridView) dialogView.findViewById(R.id.gridView);

            ArrayList<InviteTarget> items = new ArrayList<>();

            items.add(new InviteTarget("Facebook", "com.facebook.katana"));
            items.add(new InviteTarget("Messenger", "com.facebook.orca"));
            items.add(new InviteTarget("Whatsapp", "com.whatsapp"));
            // "google" and "more" are not installed packages. Their icon resources make the loop
            // below skip the package lookup for them.
            items.add(new InviteTarget("Google", "google", R.drawable.invite_google));
            items.add(new InviteTarget(activity.getString(R.string.pref_title_preference_invite_generic), "more", R.drawable.invite_more));

            // Targets without their own drawable use the installed app's icon; missing apps are dropped
            ArrayList<InviteTarget> toRemove = new ArrayList<>();
            for (InviteTarget item : items) {
                if (item.iconRes != 0) {
                    continue;
                }
                Drawable icon = getAppIcon(activity, item.packageName);
                if (icon == null) {
                    toRemove.add(item);
                } else {
                    item.icon = icon;
                }
            }
            // removeAll relies on InviteTarget.equals, which compares package names only.
            items.removeAll(toRemove);

            ArrayAdapter<InviteTarget> adapter = new ArrayAdapter<InviteTarget>(activity, R.layout.list_item_invite, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // ArrayAdapter fills a TextView with toString(), which is the title, so the
                    // root of list_item_invite must be a TextView for this cast to work.
                    TextView textView = (TextView) super.getView(position, convertView, parent);

                    InviteTarget item = getItem(position);
                    // A loaded app icon takes precedence over a resource. After filtering, every
                    // remaining target has one or the other, so a recycled view always gets a new
                    // top drawable.
                    if (item.icon != null) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
                    } else if (item.iconRes != 0) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                    }

                    return textView;
                }
            };

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InviteTarget target = (InviteTarget) parent.getItemAtPosition(position);
                    // Any key not listed falls through and does nothing.
                    switch (target.packageName) {
                        case "com.facebook.katana":
                            InviteHelper.shareOnFacebook(activity);
                            break;
                        case "com.facebook.orca":
                            InviteHelper.shareOnMessenger(activity);
                            break;
                        case "com.whatsapp":
                            InviteHelper.shareOnWhatsapp(activity);
                            break;
                        case "google":
                            InviteHelper.shareOnGoogle(activity);
                            break;
                        case "more":
                            InviteHelper.shareOnOther(activity);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static Drawable getAppIcon(Activity activity, String packageName) {
        try {
            // Throws for a package that is not installed. The catch turns that and any other
            // exception into null, which drops the target from the list.
            return activity.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    private static class InviteTarget {

        private String title;
        private String packageName;
        private Drawable icon;
        private int iconRes;

        public InviteTarget(String title, String packageName) {
            this.title = title;
            this.packageName = packageName;
        }

        public InviteTarget(String title, String packageName, int iconRes) {
            this.title = title;
            this.packageName = packageName;
            this.iconRes = iconRes;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            InviteTarget that = (InviteTarget) o;

            // Only packageName counts, so two targets for the same package are equal whatever
            // their titles, and a null package equals only another null package.
            return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;

        }

        @Override
        public int hashCode() {
            return packageName != null ? packageName.hashCode() : 0;
        }
    }
}
