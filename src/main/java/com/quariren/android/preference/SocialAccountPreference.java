/*
 * Base class for a settings row that links a social account to the user and shows whether it is
 * linked. On attach it asks the hosting activity, which must be an
 * AbstractFacebookPreferenceActivity, to watch and load social accounts. Each successful update
 * calls onPreferenceChange with the subclass's account, and onStop/onResume drop and restore that
 * watch. The dialog hides the stock edit text and shows a password form. A matching non-empty pair
 * goes to fetchUser, and on success the current user is reloaded and onLinkSuccess runs.
 * refreshState paints the row from isLinked.
 */
package com.quariren.android.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookPreferenceActivity;
import com.quariren.android.utils.InputErrorUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.network.callback.NoOpCallback;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserSocialAccount;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SocialAccountPreference extends EditTextPreference
        implements Preference.OnPreferenceChangeListener, LifecycleCallbacks {

    /**
     * While true, refreshState leaves the row untouched; the field is package-private, so classes
     * in this package can set it.
     */
    boolean inProgress = false;
    /**
     * Password form inflated once in createDialogView and moved into each new dialog by
     * onBindDialogView.
     */
    private ViewGroup dialogView;
    private TextView messageView;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;

    /**
     * Set in onCreateView and null until the row view exists; refreshState checks it before
     * painting.
     */
    private TextView statusView;
    private TextView title;
    /**
     * Set by onStop so that onResume registers again only after a real stop, not on the first
     * resume after attach, which has already registered.
     */
    private boolean socialListenerStopped = false;

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    SocialAccountPreference(Context context) {
        super(context);
        initialize(context);
    }

    SocialAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    SocialAccountPreference(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs,
                defStyleAttr);
        initialize(context);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    SocialAccountPreference(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs,
                defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Last step of linking: a reloaded current user means the link took effect, so onLinkSuccess
     * runs.
     */
    private final Callback<CurrentUser> currentUserCallback = new Callback<CurrentUser>() {
        @Override
        public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
            if (response.isSuccessful()) {
                SocialAccountPreference.this.onLinkSuccess();
            }
            else {
                // Error statuses are mapped to an exception and handled like network failures:
                // logged to Crashlytics and shown as a generic error toast.
                this.onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<CurrentUser> call, Throwable t) {
            Crashlytics.logException(t);
            showErrorRes(R.string.an_error_occurred);
        }
    };

    private void refreshCurrentUser() {
        // Requires the host activity to be an AbstractFacebookPreferenceActivity; without an
        // activity or a signed-in user id no reload happens.
        AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        if (activity != null && activity.getCurrentUserId() != null) {
            activity.getDomainComponent()
                    .loadCurrentUser(currentUserCallback);
        }
    }

    /**
     * Registration happens on attach, is undone in onStop() and is redone in onResume(). Each must
     * stay paired with the other, or the activity keeps a reference to this preference.
     */
    @Override
    protected void onAttachedToActivity () {
        super.onAttachedToActivity ();
        registerSocialListener();
    }

    private void registerSocialListener () {
        AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        // The watch is added only when handlePreferenceClick returns false for this preference.
        // The load's own callback is a NoOpCallback, so results reach this class only through
        // socialAccountsCallback.
        if (activity != null && !activity.handlePreferenceClick(this)) {
            activity.watchSocialAccounts(socialAccountsCallback);
            activity.loadSocialAccounts(new NoOpCallback());
        }
    }

    @Override
    @CallSuper
    public void onStop() {
        // Subclasses overriding this must call super, or the activity keeps watching with this
        // preference's callback.
        unregisterSocialListener();
        socialListenerStopped = true;
    }

    @Override
    @CallSuper
    public void onResume() {
        // Registration happens once per stop, not on every resume.
        if (socialListenerStopped) {
            socialListenerStopped = false;
            registerSocialListener();
        }
    }

    private void unregisterSocialListener () {
        AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        if (activity != null) {
            activity.unwatchSocialAccounts(socialAccountsCallback);
        }
    }

    /**
     * Each successful social-account update is handed to onPreferenceChange, which the subclass
     * implements, with this preference and getSocialAccount(). Errors end up as a toast with the
     * exception's message.
     */
    private final Callback<UserSocialAccountListResponse>
            socialAccountsCallback =
            new Callback<UserSocialAccountListResponse>() {
                @Override
                public void onResponse(
                        Call<UserSocialAccountListResponse> call,
                        Response<UserSocialAccountListResponse>
                                response) {
                    if (response.isSuccessful()) {
                        SocialAccountPreference.this.onPreferenceChange(
                                SocialAccountPreference.this,
                                getSocialAccount());
                    }
                    else {
                        this.onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(
                        Call<UserSocialAccountListResponse> call,
                        Throwable t) {
                    showError(t);
                }
            };

    /**
     * With no activity or no user id nothing happens and the dialog stays open; otherwise the
     * dialog closes before the request starts.
     */
    private void linkWithPassword(final String password) {
        AbstractFacebookPreferenceActivity activity =
                (AbstractFacebookPreferenceActivity) getParentActivity();
        if (activity != null) {
            final Long userId = activity.getCurrentUserId();
            if (userId != null) {
                getDialog().dismiss();
                activity.getDomainComponent()
                        .fetchUser(userId, password, userByIdCallback);
            }
        }
    }

    /**
     * Middle step of linking: a successful fetchUser with the password leads to reloading the
     * current user; any failure is logged and shown as a generic error toast.
     */
    private final Callback<UserByUserIdResponseBody> userByIdCallback =
            new Callback<UserByUserIdResponseBody>() {
                @Override
                public void onResponse(Call<UserByUserIdResponseBody> call,
                                       Response<UserByUserIdResponseBody>
                                               response) {
                    if (response.isSuccessful()) {
                        SocialAccountPreference.this.refreshCurrentUser();
                    }
                    else {
                        this.onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<UserByUserIdResponseBody> call,
                                      Throwable t) {
                    Crashlytics.logException(t);
                    showErrorRes(R.string.an_error_occurred);
                }
            };

    protected abstract boolean isSignedIn ();

    protected abstract boolean isLoggedIn ();

    protected boolean allowsEmptyPassword () {
        return false;
    }

    protected abstract CharSequence getInactiveTitle ();

    protected abstract int getInactiveIcon ();

    protected abstract int getActiveIcon ();

    protected abstract CharSequence getLinkedLabel ();

    protected abstract void onLinkSuccess ();

    protected abstract void onAccountChanged ();

    protected abstract UserSocialAccount getSocialAccount ();

    public abstract boolean isLinked ();

    @Override
    protected View onCreateView (ViewGroup parent) {
        View view = super.onCreateView(parent);
        title = (TextView) view.findViewById(android.R.id.title);
        statusView = (TextView) view.findViewById(R.id.socialPreferenceStatus);
        return view;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The same dialogView is reused for every dialog. If it still hangs in a previous dialog's
        // container it is detached first, because a view can have only one parent.
        View dialogEditView = dialogView;
        ViewParent oldParent = dialogEditView.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(dialogEditView);
            }
            attachDialogView(dialogEditView);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The Save button's handler is replaced in showDialog, so the checks in onDialogConfirm
        // run before anything closes the dialog.
        builder.setPositiveButton(R.string.social_dialog_app_word_save_btn, this);
        builder.setNegativeButton(R.string.app_word_cancel, null);
    }

    @Override
    public void setDialogMessage(CharSequence dialogMessage) {
        // Calls made before createDialogView has found messageView go to the base class; later
        // calls write into the custom form.
        if (messageView != null) {
            messageView.setText(dialogMessage);
        }
        else {
            super.setDialogMessage(dialogMessage);
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> onDialogConfirm(view));
    }

    /**
     * Checks run in order and stop at the first problem: empty password, then empty confirmation,
     * then mismatch. For example, "abc123" and "abc124" pass both empty checks and fail equals,
     * which marks the confirm field. Only a matching pair reaches linkWithPassword; in every other
     * case the dialog stays open.
     */
    private void onDialogConfirm(View view) {
        InputErrorUtils.clearError(passwordLayout);
        InputErrorUtils.clearError(confirmPasswordLayout);

        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if(TextUtils.isEmpty(password)) {
            passwordLayout.setError(getContext().getText(R.string.password_min_6_character_message));
        } else if(TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordLayout.setError(getContext().getText(R.string.password_min_6_character_message));
        } else if(!password.equals(confirmPassword)) {
            confirmPasswordLayout.setError(getContext().getText(R.string.confirm_does_not_match));
        } else {
            linkWithPassword(password);
        }
    }

    @SuppressLint("InflateParams")
    @CallSuper
    private void initialize(Context context) {
        // Registers itself as change listener, so onPreferenceChange receives both ordinary
        // changes and social-account updates.
        setOnPreferenceChangeListener(this);
        createDialogView(context);
    }

    @SuppressLint("InflateParams")
    private void createDialogView(Context context) {
        // The default edit text is replaced by the password form below
        getEditText().setVisibility(View.GONE);
        dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_dialog_setup_email_and_then_unlink, null);
        messageView = (TextView) dialogView.findViewById(R.id.dialogSetupEmailAndUnlinkMessage);
        passwordEdit = (EditText) dialogView.findViewById(R.id.dialogSetupEmailAndUnlinkPassword);
        confirmPasswordEdit = (EditText) dialogView.findViewById(R.id.dialogSetupEmailAndUnlinkPasswordConfirm);
        passwordLayout = (TextInputLayout) dialogView.findViewById(R.id.dialogSetupEmailAndUnlinkPasswordWrapper);
        confirmPasswordLayout = (TextInputLayout) dialogView.findViewById(R.id.dialogSetupEmailAndUnlinkPasswordConfirmWrapper);

        setDialogTitle(R.string.alert_dialog_confirm_email_title);
        // This runs from the constructor, so the subclass's getInactiveTitle is called before the
        // subclass's own fields are initialised.
        setDialogMessage(getContext().getString(R.string.alert_dialog_confirm_email_message_fmt, getInactiveTitle()));

        // Focusing a field clears its own error, so the message goes away when the user returns to
        // fix it.
        passwordEdit.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view, hasFocus));
        confirmPasswordEdit.setOnFocusChangeListener((view, hasFocus) -> onConfirmFocusChanged(view, hasFocus));
    }

    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if(hasFocus) {
            InputErrorUtils.clearError(passwordLayout);
        }
    }

    private void onConfirmFocusChanged(View view, boolean hasFocus) {
        if(hasFocus) {
            InputErrorUtils.clearError(confirmPasswordLayout);
        }
    }

    private CharSequence getActiveTitle () {
        // Uses the subclass's linked label, or the generic logged-in string when that label is
        // null or empty.
        CharSequence label = getLinkedLabel();
        return TextUtils.isEmpty(label) ? getContext().getResources()
                .getString(R.string.app_word_Logged_in) : label;
    }

    private void attachDialogView(View dialogEditView) {
        // The container is the parent of the hidden stock edit text; if it has none, the form is
        // not added.
        ViewGroup container = (ViewGroup) getEditText().getParent();
        if (container != null) {
            container.addView(dialogEditView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @UiThread
    public void refreshState() {
        // Skipped while inProgress or before onCreateView has found the status view. A linked row
        // gets a blue status and a dark grey title, an unlinked row a grey status and a blue
        // title, along with the matching title text and icon.
        if (inProgress || statusView == null) {
            return;
        }

        final boolean active = isLinked();
        statusView.setTextColor(ContextCompat.getColor(getContext(),
                active ? R.color.blue : R.color.grey));
        title.setTextColor(ContextCompat.getColor(getContext(),
                active ? R.color.dark_grey : R.color.blue));
        statusView.setText(active ? R.string.pref_social_active : R.string.pref_social_inactive);
        setTitle(active ? getActiveTitle() : getInactiveTitle());
        setIcon(active ? getActiveIcon() : getInactiveIcon());
    }

    private void showError(Throwable throwable) {
        // Shows the raw exception message, including messages of exceptions built by ErrorMapper.
        showToast(throwable.getMessage());
    }

    private void showToast(String msg) {
        Context context = this.getContext();
        if (context != null) {
            Toaster.showToast(context, msg);
        }
    }

    void showErrorRes(@StringRes int error) {
        Context context = this.getContext();
        if (context != null) {
            Toaster.showToast(context, error);
        }
    }

    public <T extends Activity> T getParentActivity() {
        try {
            // The cast to T is unchecked and erased at runtime, so the type is checked where the
            // caller assigns the result, not inside this try.
            return (T) getContext();
        }
        catch (Exception e) {
            Logger2.d("SAPreference", e.getMessage());
            Crashlytics.logException(e);
        }

        return null;
    }

}
