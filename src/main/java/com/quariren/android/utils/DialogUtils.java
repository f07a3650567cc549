/*
 * Builds formatted text and alert dialogs. The two public avatar methods differ only in the user
 * type they read the avatar from, and both pass it to showAvatarDialog, which puts the avatar in a
 * custom title above a confirm and a cancel button. showBannedUserDialog builds a separate
 * non-cancelable dialog and returns it already shown.
 */
package com.quariren.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quariren.android.R;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.User;

import javax.annotation.Nonnull;

public class DialogUtils {

    /**
     * Formats the resource with sequence as its argument and bolds the first place sequence occurs
     * in the result; e.g. a template "Remove %1$s?" with "abc" gives "Remove abc?" with characters
     * 7 to 10 bold, so if the template text already contains sequence earlier, that spot is bolded
     * instead.
     */
    public static CharSequence getBoldedString(Context c, @StringRes int stringRes, String sequence) {
    	String data = c.getString(stringRes, sequence);
        SpannableStringBuilder text = new SpannableStringBuilder(data);
        int target = data.toString().indexOf(sequence);
        text.setSpan(new StyleSpan(Typeface.BOLD), target, target + sequence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static void showUserAvatarDialog(Context context, User user, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        Avatar a = user.getProfile().getAvatar();
        showAvatarDialog(context, a, message, onClickListener);
    }

    public static void showCompactUserAvatarDialog(Context context, CompactUser user, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        Avatar a = user.getProfile().getAvatar();
        showAvatarDialog(context, a, message, onClickListener);
    }

    private static void showAvatarDialog(Context context, Avatar a, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        // Any failure while inflating, loading the avatar or showing is printed and swallowed, so
        // the caller gets neither a dialog nor an error.
        try {
            LayoutInflater lf = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View title = lf.inflate(R.layout.alert_dialog_avatar_custom_title_view, null);

            ImageView avatarPreview = (ImageView)title.findViewById(R.id.userDetailAvatar);
            ImageLoader.loadAvatar(avatarPreview, a, 3);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Quariren_Dialog_Alert_Avatar);
            // The positive button runs the caller's listener; the negative button has no listener
            // and only dismisses.
            builder.setCustomTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.app_word_Yes, onClickListener)
                    .setNegativeButton(R.string.app_word_cancel, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AlertDialog showBannedUserDialog(@Nonnull Context context,
                                                   DialogInterface.OnClickListener onSupportTeamClickListener,
                                                   DialogInterface.OnClickListener onCancelClickListener,
                                                   DialogInterface.OnCancelListener onCancelListener) {
        // Because the dialog is not cancelable, back presses and outside touches do not dismiss
        // it, so onCancelListener fires only if code calls cancel() on the returned dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.nl_dialog_banned_user_title)
                .setMessage(R.string.nl_dialog_banned_user_message)
                .setPositiveButton(R.string.nl_dialog_banned_user_support_team_button, onSupportTeamClickListener)
                .setNegativeButton(R.string.app_word_cancel, onCancelClickListener)
                .setOnCancelListener(onCancelListener)
                .setCancelable(false)
                .show();
    }

}
