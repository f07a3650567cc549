/*
 * A social-account preference whose state comes from the TwitterManager singleton. When
 * TwitterManager reports a login, a click either defers to the superclass (if allowsEmptyPassword)
 * or runs onLinkSuccess, which here logs out; otherwise it starts a Twitter login from the hosting
 * Activity. The preference adds itself as a session listener in onStop and removes itself in
 * onStart. It refreshes its state on view creation, on login results and cancels, and on
 * preference changes. It counts as linked only with a session whose auth token exists and has not
 * expired, and its label is that session's user name.
 */
package com.quariren.android.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.activity.AbstractTwitterPreferenceActivity;
import com.quariren.android.social.TwitterManager;
import com.quariren.android.social.listeners.SessionCallback;
import com.quariren.sdk.model.UserSocialAccount;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Preference for attaching a Twitter account
 */
public class TwitterAccountPreference extends SocialAccountPreference implements SessionCallback {

    public TwitterAccountPreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TwitterAccountPreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
    }

    public TwitterAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterAccountPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final View view = super.onCreateView(parent);
        // refreshState runs after the superclass has built the view.
        refreshState();
        return view;
    }

    @Override
    protected void onClick() {
        // Because isSignedIn is the negation of isLoggedIn, the else-if branch is taken whenever
        // there is no login, so every click does something.
        if (isLoggedIn()) {
            if (allowsEmptyPassword()) {
                super.onClick();
            } else {
                onLinkSuccess();
            }
        } else if (isSignedIn()) {
            onAccountChanged();
        }
    }

    @Override
    protected boolean isSignedIn() {
        return !isLoggedIn();
    }

    @Override
    protected boolean isLoggedIn() {
        return TwitterManager.getInstance().isLoggedIn();
    }

    @Override
    protected CharSequence getLinkedLabel() {
        return refreshCurrentUser();
    }

    @Override
    protected CharSequence getInactiveTitle() {
        return getContext().getText(R.string.pref_title_twitter);
    }

    protected String refreshCurrentUser() {
        final TwitterSession twitterSession = TwitterManager.getInstance().getSession();
        // With no session, the linked label is null.
        return twitterSession != null ? twitterSession.getUserName() : null;
    }

    @Override
    public boolean isLinked() {
        final TwitterSession twitterSession = TwitterManager.getInstance().getSession();
        // Linked requires a session and a non-null getAuthToken() whose isExpired() is false.
        return twitterSession != null && twitterSession.getAuthToken() != null && !twitterSession.getAuthToken().isExpired();
    }

    //////////////////////////////
    // public lifecycle methods //
    ////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // inProgress is set to true by onResume and onStart, and set back to false only by onStop.
        inProgress = true;

    }

    @Override
    public void onStart() {
        // The listener is removed when started and added again when stopped, so onResult and
        // onCancel arrive only between an onStop and the next onStart.
        TwitterManager.getInstance().removeListener(this);
        inProgress = true;
    }

    @Override
    public void onStop() {
        inProgress = false;
        TwitterManager.getInstance().addListener(this);
        refreshState();
    }

    @Override
    public void onCancel() {
        refreshState();
    }

    @Override
    public void onResult(TwitterSession result) {
        refreshState();
    }

    @Override
    protected void onLinkSuccess() {
        TwitterManager.getInstance().logout();
    }

    @Override
    protected void onAccountChanged() {
        // The context must be an Activity; any other context makes this cast throw.
        TwitterManager.getInstance().login((Activity) getContext());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        refreshState();
        return true;
    }

    @Override
    protected UserSocialAccount getSocialAccount() {
        return findTwitterAccount();
    }


    ///////////////////////////
    // PRIVATE /// UTILS /////
    /////////////////////////

    private UserSocialAccount findTwitterAccount() {
        // The parent activity must be an AbstractTwitterPreferenceActivity or the cast throws; a
        // null parent gives a null account.
        final AbstractTwitterPreferenceActivity activity = (AbstractTwitterPreferenceActivity) getParentActivity();
        return activity != null ? activity.getTwitterAccount() : null;
    }

    @Override
    protected int getInactiveIcon() {
        return R.drawable.ic_twitter_inactive_round;
    }

    @Override
    protected int getActiveIcon() {
        return R.drawable.ic_twitter_active_round;
    }
}
