/*
 * Facebook account row built on SocialAccountPreference; most decisions delegate to the hosting
 * activity, cast to AbstractFacebookPreferenceActivity. Without a parent activity the three
 * boolean checks return true and the link callbacks do nothing. The row counts as linked when the
 * account returned through the activity has the same social id as the current Facebook access
 * token's user id. Lifecycle callbacks switch the inherited inProgress flag, and the linked label
 * is the current Facebook profile name.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookPreferenceActivity;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.sdk.model.UserSocialAccount;

public class FacebookAccountPreference extends SocialAccountPreference implements Preference.OnPreferenceChangeListener {


    @Override
    protected CharSequence getLinkedLabel() {
        // Empty when no Facebook profile is loaded.
        return refreshCurrentUser();
    }

    /** Constructors **/
    public FacebookAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FacebookAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FacebookAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookAccountPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View preferenceView = super.onCreateView(parent);
        // Runs after the view exists so a newly created row shows the current state.
        refreshState();
        return preferenceView;
    }

    @Override
    protected void onClick() {
        // isLoggedIn wins when both checks hold; without a parent activity both are true, so
        // onLinkSuccess runs and does nothing.
        if (isLoggedIn()) {
            onLinkSuccess();
        } else if (isSignedIn()) {
            onAccountChanged();
        }
    }

    @Override
    protected boolean isSignedIn() {
        // The parent activity must be an AbstractFacebookPreferenceActivity or null, otherwise the
        // cast throws ClassCastException.
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        return activity == null || activity.addChangePasswordPreference();
    }

    @Override
    protected boolean isLoggedIn() {
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        return activity == null || activity.removeChangePasswordPreference();
    }

    @Override
    protected boolean allowsEmptyPassword() {
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        return activity == null || activity.findChangePasswordPreference();
    }

    @Override
    protected CharSequence getInactiveTitle() {
        return getContext().getText(R.string.pref_title_facebook);
    }

    protected String refreshCurrentUser() {
        final Profile currentUser = Profile.getCurrentProfile();
        if (currentUser == null) return "";
        return currentUser.getName();
    }

    @Override
    public void onStop() {
        // Cleared on stop and set again on start and resume.
        inProgress = false;
    }

    @Override
    public void onStart() {
        inProgress = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        inProgress = true;
    }

    @Override
    protected int getInactiveIcon() {
        return R.drawable.ic_facebook_inactive_round;
    }

    @Override
    protected int getActiveIcon() {
        return R.drawable.ic_facebook_active_round;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true accepts the new value after the row's state is refreshed.
        refreshState();
        return true;
    }

    @Override
    public boolean isLinked() {
        return isLinkedToCurrentUser();
    }

    private boolean isLinkedToCurrentUser() {
        final UserSocialAccount account = getLinkedAccount();
        final AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // Both the account and the token must exist; e.g. social id "42" and token user id "42"
        // make the row linked.
        return account != null && currentToken != null && account.getSocialId().equals(currentToken.getUserId());
    }

    @Override
    protected void onLinkSuccess() {
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        if (activity != null) {
            activity.updatePreference(this);
        }
    }

    @Override
    protected void onAccountChanged() {
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        if (activity != null) {
            activity.linkPreference(this);
        }
    }

    @Override
    protected UserSocialAccount getSocialAccount() {
        return getLinkedAccount();
    }

    @UiThread
    public void loadSocialAccounts() {
        // Shows a generic error, then logs out of Facebook and refreshes the row through
        // unregisterSocialListener.
        showErrorRes(R.string.an_error_occurred);
        unregisterSocialListener();
    }

    @UiThread
    public void unregisterSocialListener() {
        FacebookManager.getInstance().logOut();
        refreshState();
    }

    private UserSocialAccount getLinkedAccount() {
        final AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        // Null without a parent activity, which makes isLinked false.
        return activity != null ? activity.getAppCompatDelegate() : null;
    }

    @UiThread
    public void getActiveTitle() {
        // Runs the superclass click handling directly, bypassing this class's onClick override.
        super.onClick();
    }
}
