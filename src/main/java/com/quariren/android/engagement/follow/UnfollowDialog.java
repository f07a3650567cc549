/*
 * Toggles whether the current user follows a given user, asking for confirmation only before an
 * unfollow. show creates an instance and runs toggleFollow(true). When FollowCache says the user
 * is followed, a confirmation dialog appears, and its confirm button reruns toggleFollow(false) to
 * send the unfollow request; otherwise a follow request goes out at once. Each request's listener
 * updates FollowCache on success and then, whatever the outcome, calls onToggleDone on the
 * callback, as does the cancel button.
 */
package com.quariren.android.engagement.follow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quariren.android.R;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.ImageLoader;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.CompactUser;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnfollowDialog {

    public interface UnfollowCallback {
        void onToggleDone();
    }

    /**
     * Context and callback are held weakly so a pending request or open dialog does not keep them
     * alive; when either has been collected, the dialog is skipped or the notification dropped.
     */
    private WeakReference<Context> contextRef;
    private CompactUser user;
    private WeakReference<UnfollowCallback> callbackRef;

    public static void show(Context context, CompactUser user, UnfollowCallback callback) {
        new UnfollowDialog(context, user, callback).start();
    }

    private UnfollowDialog(Context context, CompactUser user, UnfollowCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.user = user;
        this.callbackRef = new WeakReference<>(callback);
    }

    private void start() {
        toggleFollow(true);
    }

    /**
     * showDialog separates the first pass, which asks before unfollowing, from the second pass
     * triggered by the confirm button, which sends the request directly.
     */
    private void toggleFollow(boolean showDialog) {
        final UserRepository2 userRepo = UserRepository2.Factory.create(UserSession.getGraph());
        final Long userId = user.getId();

        if (FollowCache.getInstance().isFollowing(userId)) {

            if (showDialog) {
                showUnfollowDialog();

            } else {
                userRepo.unfollowUser(userId, unfollowListener);
            }

        } else {
            userRepo.followUser2(userId, followListener);
        }
    }

    private void showUnfollowDialog() {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }

        // When the context is gone no dialog is shown and, since no button can then be pressed,
        // onToggleDone is not called either.
        if (context != null) {
            // Inflater
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogTitle = inflater.inflate(R.layout.alert_dialog_avatar_custom_title_view, null);
            ImageView userAvatar = (ImageView) dialogTitle.findViewById(R.id.userDetailAvatar);

            ImageLoader.loadImage(userAvatar, user.getProfile().getAvatar().getSmallSquare(), 3);

            // Message
            CharSequence message = buildMessage(context, R.string.nl_unfollow_alert_format, user.getDisplayName());

            // Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Quariren_Dialog_Alert_Avatar);
            builder.setCustomTitle(dialogTitle);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.app_profile_screen_button_unfollow_action, confirmListener);
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            // Not cancelable, so the dialog can close only through one of its two buttons, and
            // each button leads to onToggleDone being called.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Formats the string resource with boldArg and bolds the first place boldArg appears in the
     * result. For a format of "Unfollow %s?" and the name "abc", the text is "Unfollow abc?",
     * start is 9 and end is 12.
     */
    private CharSequence buildMessage(Context context, @StringRes int stringRes, String boldArg) {
        final CharSequence message = context.getString(stringRes, boldArg);
        final SpannableStringBuilder result = new SpannableStringBuilder(message);
        final int start = message.toString().indexOf(boldArg);
        final int end   = start + boldArg.length();
        result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    private void notifyToggleDone() {
        UnfollowCallback callback = null;
        if (callbackRef != null) {
            callback = callbackRef.get();
        }
        if (callback != null) {
            callback.onToggleDone();
        }
    }

    /**
     * The listener fields are assigned when the object is constructed and are shared by every
     * request this instance makes.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            toggleFollow(false);
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            notifyToggleDone();
        }
    };

    private Callback<Void> followListener = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                FollowCache.getInstance().follow(user.getId());
            }
            // Also reached on unsuccessful responses, so the caller hears back once the request
            // ends whatever its status.
            notifyToggleDone();
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            notifyToggleDone();
        }
    };

    private Callback<Void> unfollowListener = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                FollowCache.getInstance().unfollow(user.getId());
            }
            notifyToggleDone();
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            notifyToggleDone();
        }
    };
}
