/*
 * Base for an account row that shows the current user's formatted display name as title and their
 * avatar as icon, with subclasses supplying the name format and the empty-state title. updateUser
 * fills the row from a CurrentUser, or shows a placeholder avatar and disables the row when the
 * user is null. Images arrive asynchronously through avatarTarget, which sets the icon. Tapping
 * the icon opens the profile picture screen.
 */
package com.quariren.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quariren.android.R;
import com.quariren.android.avatar.AvatarBuilder;
import com.quariren.android.session.UserSession;
import com.quariren.android.settings.ChangeProfilePictureActivity;
import com.quariren.android.utils.BitmapUtils2;
import com.quariren.sdk.model.CurrentUser;

abstract public class BaseAccountPreference extends EditTextPreference implements LifecycleCallbacks {

    protected CharSequence title;
    /**
     * While true, updateUser ignores every call.
     */
    boolean updating = false;


    BaseAccountPreference(Context context) {
        super(context);
    }

    BaseAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    BaseAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    BaseAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((ImageView)view.findViewById(android.R.id.icon)).setOnClickListener(
                this::onAvatarClick);
    }

    private void onAvatarClick(View view) {
        // The user is read from the session at click time, not taken from the last updateUser
        // call, and the medium square avatar is passed while the icon uses the small one.
        ChangeProfilePictureActivity.start(getContext(),
                UserSession.getGraph().getCurrentUser().getProfile().getAvatar().getMediumSquare());
    }

    abstract protected CharSequence getEmptyTitle();

    abstract protected CharSequence formatDisplayName(String userName);

    void updateUser(final CurrentUser currentUser) {
        if(updating) return;
        if (currentUser != null) {
            title = formatDisplayName(currentUser.getDisplayName());
            setTitle(title);
            final String avatarUrl = currentUser.getProfile().getAvatar().getSmallSquare();
            new AvatarBuilder(getContext())
                .setUrl(avatarUrl)
                .setSize(R.dimen.app_avatar_xxlarge_width_height)
                .setBorderWidth(R.dimen.app_avatar_border)
                .setBorderColor(R.color.blue)
                .loadIntoTarget(avatarTarget);
            setEnabled(true);
        } else {
            setTitle(getEmptyTitle());
                new AvatarBuilder(getContext())
                .setSize(R.dimen.app_avatar_xxlarge_width_height)
                .setBorderWidth(R.dimen.app_avatar_border)
                .setBorderColor(R.color.quariren_color)
                .setPlaceholder(R.drawable.placeholder_list_item_bg_image)
                .loadIntoTarget(avatarTarget);
            setEnabled(false);
        }
    }

    /**
     * Kept in a final field so the target stays strongly reachable for the preference's lifetime;
     * Picasso holds targets only weakly, so an inline target could be collected before the load
     * finished.
     */
    private final Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // setIcon needs a Drawable, so the loaded bitmap is converted first.
            setIcon(BitmapUtils2.bitmapToDrawable(getContext(), bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            setIcon(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            setIcon(placeHolderDrawable);
        }
    };
}
