/*
 * Sends a friend invite through one of five channels. Text channels put the resource message plus
 * a link into an ACTION_SEND intent, either locked to one app's package or shown in a system
 * chooser. Messenger uses MessageDialog with link content, and Google uses an AppInviteInvitation
 * intent. Each channel records a SocialInteraction.InviteEvent only after its launch call returns
 * without throwing. Exceptions are caught inside every method, and each channel reports failure in
 * its own way.
 */
package com.quariren.android.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookBaseActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.SocialInteraction;
import com.quariren.android.utils.DeepLinks;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;

public class InviteHelper {

    public static String getInviteMessage(Context context) {
        return context.getString(R.string.app_invite_friends_new_message);
    }

    public static String getInviteLink(Context context) {
       // The store web URL is passed as the format argument of the link string resource.
       return context.getString(R.string.app_invite_friends_new_link_, context.getString(R.string.url_quariren_store_web));
    }

    public static String getInviteText(Context context) {
        // Message and link are joined with a newline, and the result is sent as EXTRA_TEXT.
        return getInviteMessage(context)+"\n"+getInviteLink(context);
    }

    public static void shareOnFacebook(Context context) {
        try {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Restricting the intent to this package makes startActivity throw when that app is
            // not installed, which lands in the catch block.
            whatsappIntent.setPackage("com.facebook.katana");
            whatsappIntent.setType("text/plain");

            whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, getInviteText(context));
            context.startActivity(whatsappIntent);

            AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.InviteEvent(SocialInteraction.InviteEvent.InviteSender.FacebookTarget.INSTANCE));
        } catch (Exception e) {
            // Failures are reported to Crashlytics and shown to the user as an unsupported-feature
            // toast.
            Crashlytics.logException(e);
            Toaster.showToast(context, R.string.app_device_does_not_support_feature);
        }
    }

    public static void shareOnMessenger(Activity activity) {
        try {
            // The callback only logs; nothing here reacts to the outcome of the share.
            FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    logSuccess(result);
                }

                public void logSuccess(Sharer.Result result) {
                    Logger2.d("InviteHelper", "SUCCESS >>>>>>>>>> " + result.getPostId());
                }

                @Override
                public void onCancel() {
                    Logger2.d("InviteHelper", "CANCEL");
                }

                @Override
                public void onError(FacebookException error) {
                    Logger2.d("InviteHelper", "ERROR");
                }
            };

            // When the dialog cannot show link content, the user gets a long toast and no event is
            // tracked.
            if (MessageDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setContentDescription(getInviteMessage(activity))
                        .setContentUrl(Uri.parse(activity.getString(R.string.url_quariren))).build();

                MessageDialog messageDialog = new MessageDialog(activity);
                // The callback manager comes from AbstractFacebookBaseActivity, so the callback is
                // registered only for such activities. Other activities still show the dialog
                // without a callback.
                if (activity instanceof AbstractFacebookBaseActivity) {
                    messageDialog.registerCallback(((AbstractFacebookBaseActivity)activity).getCallbackManager(), callback);
                }
                messageDialog.show(linkContent);

                // Tracked as soon as the dialog is shown, before the user sends or cancels.
                AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.InviteEvent(SocialInteraction.InviteEvent.InviteSender.MessengerTarget.INSTANCE));
            } else {
                Toast.makeText(activity, R.string.app_device_does_not_support_feature, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public static void shareOnGoogle(Activity activity) {
        try {
            Intent intent = new com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder(activity.getString(R.string.settings_section_invite_people_to_quariren))
                    .setMessage(getInviteMessage(activity))
                    .setDeepLink(Uri.parse(DeepLinks.getScheme(activity)))
                    .build();
            // The invitation result returns to this activity's onActivityResult under request code
            // 22.
            activity.startActivityForResult(intent, 22);

            AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.InviteEvent(SocialInteraction.InviteEvent.InviteSender.GoogleTarget.INSTANCE));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void shareOnWhatsapp(Context context) {
        try {
            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.setType("text/plain");

            whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, getInviteText(context));
            context.startActivity(whatsappIntent);

            AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.InviteEvent(SocialInteraction.InviteEvent.InviteSender.WhatsappTarget.INSTANCE));
        } catch (Exception e) {
            // This channel only shows its own toast and does not report to Crashlytics.
            Toaster.showToast(context, R.string.invite_on_whatsapp_error);
        }
    }

    public static void shareOnOther(Context context) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getInviteText(context));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser offers every app that accepts plain text; EXTRA_SUBJECT adds the app
            // name for apps that use a subject.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.pref_title_category_invite_friends_on)));

            AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.InviteEvent(SocialInteraction.InviteEvent.InviteSender.MoreTarget.INSTANCE));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
