package com.quariren.android.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.quariren.android.R;
import com.quariren.android.activity.AuthenticatedWebViewActivity;
import com.quariren.android.activity.BlacklistListActivity;
import com.quariren.android.activity.BuyCoinsActivity;
import com.quariren.android.activity.CashInActivity;
import com.quariren.android.activity.CashOutActivity;
import com.quariren.android.activity.CashOutConfirmationActivity;
import com.quariren.android.activity.DonorsActivity;
import com.quariren.android.activity.FollowersListActivity;
import com.quariren.android.activity.FollowingsListActivity;
import com.quariren.android.activity.LegalActivity;
import com.quariren.android.activity.MainActivity;
import com.quariren.android.activity.MyDiamondsDetailActivity;
import com.quariren.android.activity.SettingsActivity;
import com.quariren.android.activity.StoryActivity;
import com.quariren.android.activity.UserDetailActivity;
import com.quariren.android.activity.UserSearchActivity;
import com.quariren.android.activity.WebViewActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.activity.streamagotv.QuarirenTvPreferenceActivity;
import com.quariren.android.booster.BoosterGameActivity;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.session.UserSession;
import com.quariren.android.eos.PlayerEndOfLiveActivity;
import com.quariren.android.features.mystory.create.preview.view.StoryItemPreviewActivity;
import com.quariren.android.features.mystory.create.recorder.view.StoryItemCreateActivity;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.IntentUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.sdk.model.BoosterGame;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import java.util.Collections;
import java.util.List;

/**
 * Launching intents for displaying activities.
 */
public class IntentLauncher {

    /**
     * Start main activity launcher.
     *
     * @param context Context required for starting new activities..
     */
    public static void startMainActivity(Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK only works together with NEW_TASK, and NEW_TASK also allows starting from a
        // non-Activity context. MainActivity becomes the only activity in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only an Activity has an incoming intent. It is handed to moveIntent so its content can
        // follow into the new task.
        if (context instanceof Activity){
            Intent oldIntent = ((Activity) context).getIntent();
            IntentUtils.moveIntent(oldIntent, intent);
        }
        context.startActivity(intent);
    }

    /**
     * Start home activity launcher.
     *
     * @param activity Activity requiered for starting new activities..
     */
    public static void startHomeActivity(Activity activity) {
        // A null activity makes this a silent no-op.
        if (activity == null) return;

        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        IntentUtils.moveIntent(activity.getIntent(), intent);
        activity.startActivity(intent);
        // Together with NO_ANIMATION, this suppresses any transition when swapping to the new
        // task.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Start login activity launcher.
     *
     * @param activity Activity required for starting new activities..
     */
    public static void startLoginActivity(Activity activity) {
        // A null activity makes this a silent no-op. Otherwise the back stack is cleared as in
        // startHomeActivity.
        if (activity == null) return;

        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        IntentUtils.moveIntent(activity.getIntent(), intent);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opening legal document activity.
     *
     * @param context Context required for starting new activities.
     */
    public static void startLegalActivity(Context context) {
        final Intent intent = new Intent(context, LegalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opening licences activity.
     *
     * @param context Context required for starting new activities.
     */
    public static void startLicensesActivity(Context context) {
        final Intent intent = new Intent(context, OssLicensesMenuActivity.class);
        context.startActivity(intent);
    }

    /**
     * Open followers list
     *
     * @param context Context required for starting new activities.
     */
    public static void startFollowersList(Context context, Long userId) {
        final Intent intent = new Intent(context, FollowersListActivity.class);
        // userId is a boxed Long, so a null id is stored as a null extra rather than rejected.
        intent.putExtra("com.quariren.android.EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * Open followings list
     *
     * @param context Context required for starting new activities.
     */
    public static void startFollowingsList(Context context, Long userId) {
        final Intent intent = new Intent(context, FollowingsListActivity.class);
        intent.putExtra("com.quariren.android.EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }

    /**
     * Starts settings screen.
     *
     * @param fragment    Required for starting activity for result.
     * @param requestCode Request code for detection actions afterwards.
     */
    public static void startSettingsForResult(Fragment fragment, int requestCode) {
        final Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startTvPreferencesForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(
                new Intent(fragment.getContext(), QuarirenTvPreferenceActivity.class),
                requestCode);
    }

    /**
     * Starts Blacklist screen.
     *
     * @param context Context required for starting activity.
     */
    public static void startBlacklist(Context context) {
        final Intent intent = new Intent(context, BlacklistListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts donors screen.
     *
     * @param context      Context required for starting activity.
     * @param broadcaster  Stream broadcaster
     */
    public static void startDonors(Context context, User broadcaster) {
        final Intent intent = new Intent(context, DonorsActivity.class);
        // With no broadcaster the extra is left out entirely, so the activity must cope with its
        // absence.
        if (broadcaster != null) {
            intent.putExtra("com.quariren.android.EXTRA_USER", JsonUtils.toJson(broadcaster));
        }
        context.startActivity(intent);
    }

    /**
     * Open buy coins activity.
     *
     * @param context Context required for starting new activities.
     */
    public static void startBuyCoins(Context context) {
        final Intent intent = new Intent(context, BuyCoinsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the wallet (coins and diamonds tabs) on the given tab.
     */
    public static void startMyDiamondsDetail(Context context, int selectedTabIndex) {
        final Intent intent = new Intent(context, MyDiamondsDetailActivity.class);
        intent.putExtra("selectedTabIndexKey", selectedTabIndex);
        context.startActivity(intent);
    }

    /**
     * Starts cash in activity.
     *
     * @param context Context required for starting activity.
     */
    public static void startCashIn(Context context) {
        final Intent intent = new Intent(context, CashInActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts cash out activity.
     *
     * @param context Context required for starting activity.
     */
    public static void startCashOut(Context context) {
        final Intent intent = new Intent(context, CashOutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts cash out confirmation activity.
     *
     * @param context      Context required for starting activity.
     * @param product      Product that is about to be cashed out.
     */
    public static void startCashOutConfirmation(Context context, Product product) {
        final Intent intent = new Intent(context, CashOutConfirmationActivity.class);
        // With no product the EXTRA_CASH_OUT extra is absent.
        if (product != null) {
            intent.putExtra("com.quariren.android.EXTRA_CASH_OUT", JsonUtils.toJson(product));
        }
        context.startActivity(intent);
    }

    /**
     * Starts booster game activity.
     * @param fragment Fragment required for starting activity
     * @param game Booster game
     */
    public static void startBoosterGame(Fragment fragment, BoosterGame game) {
        final Intent intent = new Intent(fragment.getContext(), BoosterGameActivity.class);
        // The game goes in as an object extra rather than JSON, so BoosterGame must match a
        // putExtra overload such as Serializable or Parcelable.
        intent.putExtra("extra_game", game);
        fragment.startActivity(intent);
    }

    /**
     * Start webview intent
     *
     * @param context Context context
     * @param url     String url
     */
    public static void startWebView(Context context, String url) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        // Both web view activities read the address from the same "url" key.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Start authenticated webview intent
     *
     * @param context Context context
     * @param url     String url
     */
    public static void startAuthenticatedWebView(Context context, String url) {
        final Intent intent = new Intent(context, AuthenticatedWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) return;
        // Any failure to start, such as no installed app handling the URI, is printed and
        // swallowed.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openConfiguredUrl(Context context) {
        // A null configuration returns early. Other failures, such as missing version info, are
        // printed and swallowed.
        try {
            final AppConfig config = ConfigurationManager.getInstance().getConfiguration();
            if (config == null) return;

            String url = config.getVersionInfo().getDownload();

            openUrl(context, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String[] mediaMimeTypes = new String[]{"image/*", "video/mp4", "video/quicktime"};

    public static void openMediaPicker(Activity activity, int requestCode, boolean videoSelect) {
        Intent intent;
        // ACTION_OPEN_DOCUMENT exists only from KitKat on, so older devices use GET_CONTENT
        // through a chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory("android.intent.category.OPENABLE");

            // The wildcard type is narrowed by EXTRA_MIME_TYPES, which lists several types where
            // setType allows only one.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, videoSelect ? mediaMimeTypes : new String[]{"image/*"});
            activity.startActivityForResult(intent, requestCode);
            return;
        }

        intent.setType(videoSelect ? TextUtils.join(" ", mediaMimeTypes) : "image/*");
        intent = Intent.createChooser(intent, activity.getString(R.string.dialog_select_media_tv));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts video recorder for recording.
     *
     * @param context      Context required for starting activity
     * @param privacyLevel true for a private stream, false for a public one
     */
    public static void startRecorder(Context context, boolean privacyLevel) {
        Intent intent = new Intent(context, StreamRecorderActivity.class);
        final Bundle options = new Bundle();
        // true maps to "private" and false to "public". The value travels inside a nested options
        // Bundle.
        options.putString("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL", privacyLevel ? "private" : "public");
        intent.putExtra("com.quariren.android.EXTRA_RECORDER_OPTIONS", options);
        context.startActivity(intent);
    }

    public static void startRecorderWithNotification(Context context, Bundle bundle) {
        Intent intent = new Intent(context, StreamRecorderActivity.class);
        intent.putExtra("com.quariren.android.EXTRA_RECORDER_RESUME_NOTIFICATION", bundle);
        // Only an Activity context has an incoming intent to hand to moveIntent.
        if (context instanceof Activity) {
            Intent oldIntent = ((Activity) context).getIntent();
            IntentUtils.moveIntent(oldIntent, intent);
        }
        context.startActivity(intent);
    }

    /**
     * Starts player to display stream.
     *
     * @param context     Activity required for starting activity.
     * @param stream      Stream to play.
     * @param referral    Who referred us to this action.
     * @param startedFrom Where was this action initiated from.
     */
    public static void startPlayer(Activity context,
                                   StreamEntity stream, String referral, String startedFrom) {
        final StreamRepository streamRepository = StreamRepository.Factory.create(UserSession.getGraph());
        // A stream found in the repository cache is not opened. The user is shown the kicked
        // message instead.
        if (streamRepository.isStreamCached(stream)) {
            Toaster.showToast(context, R.string.app_player_user_kicked_message);
            return;
        }

        final Intent intent = new Intent(context, PlayerActivity.class);

        intent.putExtra("com.quariren.android.EXTRA_STREAM", JsonUtils.toJson(stream));
        intent.putExtra("com.quariren.android.EXTRA_AUTO_PLAY", true);

        // referral and startedFrom are added only when non-empty, so receivers must treat both as
        // optional.
        if (!TextUtils.isEmpty(referral)) {
            intent.putExtra("referral", referral);
        }

        if (!TextUtils.isEmpty(startedFrom)) {
            intent.putExtra("startedFrom", startedFrom);
        }

        // An existing PlayerActivity is brought forward instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Starts user detail screen.
     *
     * @param context     Context required for starting activity.
     * @param userId      User id to display
     * @param referral    Who referred us to this action.
     */
    public static void startUserDetail(Context context, Long userId,
                                       String referral) {
        final Intent intent = new Intent(context, UserDetailActivity.class);

        intent.putExtra("com.quariren.android.EXTRA_USER_ID", userId);

        // An empty or null referral is left out.
        if (!TextUtils.isEmpty(referral)) {
            intent.putExtra("referral", referral);
        }

        context.startActivity(intent);
    }

    /**
     * Start player on the end of live screen.
     *
     * @param activity Activity required for starting activity.
     * @param stream   Stream for which we will bail to end of stream.
     */
    public static void startEndOfLive(Activity activity, StreamEntity stream) {
        final Intent intent = new Intent(activity, PlayerEndOfLiveActivity.class);

        // Unlike startPlayer, this has no cache check and no referral or startedFrom extras.
        intent.putExtra("com.quariren.android.EXTRA_STREAM", JsonUtils.toJson(stream));

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    /**
     * Start user search activity launcher.
     *
     * @param context Context required for starting new activities.
     */
    public static void startUserSearch(Context context) {
        final Intent intent = new Intent(context, UserSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Open settings activity.
     *
     * @param context Context required for starting new activities.
     */
    public static void startSettings(Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens shown stories
     * @param context Context to use for opening
     * @param story Story that should be shown
     */
    public static void startStory(Context context, Story story) {
        // Wraps the story in a one-element list and also marks it as the selected one.
        startStory(context, Collections.singletonList(story), story);
    }

    /**
     * Opens shown stories
     * @param context Context to use for opening
     * @param stories List of stories to show
     * @param selected Story that should be shown by default
     */
    public static void startStory(Context context, List<Story> stories, Story selected) {
        final Intent intent = new Intent(context, StoryActivity.class);
        // The list and the selection are serialized to JSON separately, so the selected story is
        // duplicated in the intent.
        intent.putExtra("com.quariren.android.EXTRA_STORIES", JsonUtils.toJson(stories));
        intent.putExtra("com.quariren.android.EXTRA_SELECTED", JsonUtils.toJson(selected));
        context.startActivity(intent);
    }

    public static void startStoryCreator(Context context) {
        Intent intent = new Intent(context, StoryItemCreateActivity.class);
        // Reuses an existing creator activity by bringing it to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void startStoryPreview(Activity context, int requestCode, int type, Uri uri,
                                         String referral, String startedFrom) {
        final Intent intent = new Intent(context, StoryItemPreviewActivity.class);
        // The media URI travels as intent data and the media type as an int extra. Referral extras
        // are added only when non-empty.
        intent.setData(uri);
        intent.putExtra("com.quariren.android.EXTRA_MEDIA_TYPE", type);

        if (!TextUtils.isEmpty(referral)) {
            intent.putExtra("referral", referral);
        }

        if (!TextUtils.isEmpty(startedFrom)) {
            intent.putExtra("startedFrom", startedFrom);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivityForResult(intent, requestCode);
    }
}
