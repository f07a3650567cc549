/*
 * Turns Firebase data messages into system notifications. onMessageReceived passes the data map
 * and collapse key to handleNotification. That method parses the type, builds the text and the
 * deep link for the case, then hands off to showNotification, which loads an avatar, builds the
 * notification and posts it on one channel. The notification manager and Picasso fields are set on
 * first use and kept for later messages. Whatever StreamRecorderActivity.initSdk returns decides
 * whether an alert is quiet or loud.
 */
package com.quariren.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.quariren.android.AppConstants;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.utils.DeepLinks;
import com.quariren.android.utils.FormatUtils;

import java.util.Locale;
import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Both fields stay null until showNotification first runs, then are reused for later messages
     * handled by the same service instance.
     */
    private Picasso picasso;
    private NotificationManager notificationManager;

    /**
     * The payload's "type" value is upper-cased and matched to these names. Each constant's
     * ordinal is also the notification id, so the order of the constants decides the ids.
     */
    public enum NotificationType {
        UNDEFINED,
        LIVE,
        INVITE,
        GENERIC,
        SOFT,
        HARD,
        DISABLE,
        BAN,
        STREAM_BANNED,
        GAME_REWARD,
        STORY_ITEM_PUBLISHED,
        STORY_ITEM_PUBLISHED_OWNER,;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Only the data map and the collapse key are used. Any notification block in the message
        // is not read here.
        handleNotification(message.getData(), message.getCollapseKey());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void handleNotification(Map<String, String> data, String collapseKey) {

        try {

            // A missing type becomes UNDEFINED, which shows nothing. An unknown name such as
            // "promo" becomes "PROMO", and valueOf throws for it; the catch below handles that, so
            // no notification appears.
            NotificationType type = NotificationType.valueOf(getParam(data, "type", "UNDEFINED").toUpperCase(Locale.ROOT));
            String title = getString(R.string.app_name);
            String userName = getParam(data, "sendername", "");
            String avatar = getParam(data, "senderimg", "");
            String streamId = getParam(data, "streamid", "");
            String text = getParam(data, "text", "");
            String actionUrl = getParam(data, "actionurl", "");
            // This is called for every message, even UNDEFINED ones. Its result feeds the
            // priority, vibration and sound of the cases that pass it on.
            boolean isStreamInitialised = StreamRecorderActivity.initSdk();

            switch (type) {
                case LIVE:
                    // Any payload "actionurl" is replaced by a stream link built from "streamid".
                    actionUrl = DeepLinks.getStreamLink(this, streamId);
                    text = TextUtils.isEmpty(text) ? getString(R.string.app_user_going_live_format, userName)
                            : getString(R.string.app_user_going_live_withtext_format, userName, text);

                    showNotification(type, avatar, title, text, actionUrl, collapseKey, isStreamInitialised);
                    break;
                case INVITE:
                    actionUrl = DeepLinks.getStreamLink(this, streamId);
                    // With payload text "hi", the result is the invite string plus ": hi". With
                    // empty text, no suffix is added.
                    text = getString(R.string.app_user_private_invite_format, userName)
                            + (TextUtils.isEmpty(text) ? "" : (": " + text));

                    showNotification(type, avatar, title, text, actionUrl, collapseKey, isStreamInitialised);
                    break;
                case GENERIC:
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, isStreamInitialised);
                    break;
                case SOFT:
                    text = getString(R.string.push_report_message_soft);
                    // Moderation cases swap the payload text for a fixed string and always pass
                    // false, so they alert at high priority with vibration and sound. Only these
                    // cases keep the payload's "actionurl".
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, false);
                    break;
                case HARD:
                    text = getString(R.string.push_report_message_hard);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, false);
                    break;
                case BAN:
                    text = getString(R.string.push_report_message_ban);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, false);
                    break;
                case DISABLE:
                    text = getString(R.string.push_report_message_disabled);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, false);
                    break;
                case STREAM_BANNED:
                    text = getString(R.string.push_report_message_video_deleted);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, false);
                    break;
                case GAME_REWARD:
                    // Each missing field falls back to "--" or to the default game title, so the
                    // reward string can still be formatted.
                    String position = FormatUtils.formatPosition(getParam(data, "position", "--"));
                    String gameName = getParam(data, "game_name", getString(R.string.nl_title_booster_game));
                    String gems = getParam(data, "gems", "--");

                    text = getString(R.string.nl_booster_reward_push, position, gameName, gems);

                    // The reward always opens the profile link, whatever "actionurl" was sent.
                    showNotification(type, avatar, title, text, DeepLinks.getProfileLink(this), collapseKey, isStreamInitialised);
                    break;
                case STORY_ITEM_PUBLISHED:
                    String storyUserId = getParam(data, "storyUserId", "");
                    actionUrl = DeepLinks.getStoryLink(this, storyUserId);
                    text = TextUtils.isEmpty(userName) ? getString(R.string.notification_story_item_published)
                                                       : getString(R.string.notification_story_item_published_with_name, userName);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, isStreamInitialised);
                    break;
                case STORY_ITEM_PUBLISHED_OWNER:
                    // storyUserId reuses the variable declared in the case above, because switch
                    // cases share one scope.
                    storyUserId = getParam(data, "storyUserId", "");
                    actionUrl = DeepLinks.getStoryLink(this, storyUserId);
                    text = getString(R.string.notification_story_item_published_owner);
                    showNotification(type, avatar, title, text, actionUrl, collapseKey, isStreamInitialised);
                    // The local broadcast is sent after the notification, carrying storyUserId, so
                    // that in-app receivers listening for "storyItemPublishedOwner" can react.
                    Intent intent = new Intent("storyItemPublishedOwner");
                    intent.putExtra("storyUserId", storyUserId);
                    LocalBroadcastManager.getInstance(this.getBaseContext()).sendBroadcast(intent);
                    break;
                case UNDEFINED:
                default:
                    break;
            }
        }
        catch (Exception e) {
            // Any failure in parsing, building or posting is logged to Crashlytics and swallowed,
            // so a bad message does not crash the service.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Only an absent key gets the default. A key sent with an empty value returns "", so
     * "sendername":"" yields an empty name.
     */
    private String getParam(Map<String, String> data, String key, String defValue) {
        String res = data.get(key);
        return res == null ? defValue : res;
    }

    private void showNotification(NotificationType type, String avatar, String title, String message,
                                  String actionUrl, String collapseKey, boolean isStreamInitialised) {

        // An empty message cancels the notification. For example, GENERIC with no "text" shows
        // nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (picasso == null) {
            picasso = Picasso.get();
        }

        Bitmap avatarBitmap = null;
        try {
            if (!TextUtils.isEmpty(avatar)) {
                // The avatar is scaled to the platform's large-icon size.
                RequestCreator avatarRequest = picasso.load(avatar).resizeDimen(android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height);
                // get() blocks until the image is fetched. Any failure leaves the bitmap null.
                avatarBitmap = avatarRequest.get();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (avatarBitmap == null) {
            // The launcher icon stands in when there is no avatar URL or the load failed.
            avatarBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        if (TextUtils.isEmpty(actionUrl)) {
            // With no link, tapping opens the app's bare scheme through ACTION_VIEW.
            actionUrl = DeepLinks.getScheme(this);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // All notification types share this single channel.
        final String CHANNEL_ID = "default_channel";

        // When isStreamInitialised is true, the builder sets low priority and clears vibration and
        // sound. Otherwise it uses high priority, AppConstants.VIBRATE_PATTERN and the bundled
        // sound. Lights and accent colour never change.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_logo_new)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setPriority(isStreamInitialised ? Notification.PRIORITY_LOW : Notification.PRIORITY_HIGH)
                .setVibrate(isStreamInitialised? null : AppConstants.VIBRATE_PATTERN)
                .setLights(ContextCompat.getColor(this,R.color.pink), 1000, 500)
                .setSound(isStreamInitialised? null : Uri.parse("android.resource://" + this.getPackageName() + "/2131689477"))
                .setLargeIcon(avatarBitmap)
                .setColor(ContextCompat.getColor(this,R.color.pink))
                .build();

        // The id of the channel.
        String id = CHANNEL_ID;

// The user-visible name of the channel.
        CharSequence name = title;

        // From Android O, the channel's importance (high here) takes the place of the priority set
        // on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

// Create a channel. Must be done before notify()
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Creating a channel that already exists with this id is allowed, so it is done on
            // every call.
            notificationManager.createNotificationChannel(mChannel);
        }

        // The collapse key is the tag and the type ordinal is the id. A second LIVE message with
        // the same collapse key replaces the first; different keys or types stack.
        notificationManager.notify(collapseKey, type.ordinal(), notification);

    }

}
