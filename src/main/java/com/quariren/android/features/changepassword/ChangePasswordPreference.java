/*
 * Puts a password-change entry on a preference screen by reusing EditTextPreference's dialog and
 * replacing its single text field with a three-field form. The form layout is inflated and bound
 * when the preference is attached to an activity. It is moved next to the hidden built-in EditText
 * whenever the dialog view is bound, and unbound on removal. Opening the dialog clears the form,
 * and the confirm button is rewired to the presenter. The presenter validates, calls the API and
 * reports back through this class's view methods.
 */
package com.quariren.android.features.changepassword;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.utils.ActivityUtils;
import com.quariren.android.utils.Toaster;

public class ChangePasswordPreference extends EditTextPreference implements ChangePasswordContract.ChangePasswordDialogView {

    /**
     * Created here, but its view fields stay null until onAttachedToActivity binds it.
     */
    private final ChangePasswordContract.ChangePasswordFormView formHolder = new ChangePasswordHolder();
    /**
     * The presenter reads getFormView in its constructor; field initializers run in textual order,
     * so formHolder is already set.
     */
    private final ChangePasswordContract.ChangePasswordSubmitter presenter = new ChangePasswordPresenter(this);
    /**
     * Inflated without a parent and moved into each new dialog's layout.
     */
    private ViewGroup dialogView;
    private Unbinder unbinder;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChangePasswordPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChangePasswordPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangePasswordPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangePasswordPreference(final Context context) {
        super(context);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // A view that still has a parent cannot be added again, so a parent other than view is
        // detached first.
        final View dialogLayout = dialogView;
        final ViewParent oldParent = dialogLayout.getParent();
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(dialogLayout);
            }
            addViewToParent(dialogLayout);
        }
    }

    private void addViewToParent(final View dialogContent) {
        // The form goes into the EditText's container, full width and wrapping its height; if the
        // EditText has no parent, the form is not added.
        final EditText editText = getEditText();
        final ViewGroup formParent = (ViewGroup) editText.getParent();
        if (formParent != null) {
            formParent.addView(dialogContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final EditText editText = getEditText();
        // Hiding the built-in EditText leaves only the inflated three-field form in the dialog.
        editText.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_change_password, null);
        // Binding fills formHolder's fields and listeners from dialogView; the Unbinder is kept
        // for onPrepareForRemoval.
        unbinder = ButterKnife.bind(formHolder, dialogView);
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // Null if the preference was never attached, so there is nothing to unbind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void showDialog(final Bundle state) {
        super.showDialog(state);
        final AlertDialog dialog = (AlertDialog) getDialog();
        // The positive button exists only once super.showDialog has shown the dialog. Replacing
        // its listener stops AlertDialog from dismissing on click, so the dialog stays open while
        // the presenter validates and waits for the server.
        final Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirm.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(final View view) {
        presenter.submit();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Activity> T getActivity() {
        // The caller chooses the return type; the presenter assigns the result to a
        // SettingsActivity.
        return ActivityUtils.findActivity(this);
    }

    @Override
    public void showCurrentPasswordError(final int errorId) {
        formHolder.showCurrentPasswordError(errorId);
    }

    @Override
    public void showErrorToast(@StringRes final int errorId) {
        final Context context = getContext();
        // No toast is shown when getContext returns null.
        if (context != null) {
            Toaster.showToast(context, errorId);
        }
    }

    @Override
    public void showNewPasswordError(final int errorId) {
        formHolder.showNewPasswordError(errorId);
    }

    @Override
    public ChangePasswordContract.ChangePasswordFormView getFormView() {
        return formHolder;
    }

    @Override
    public void showSuccessDialog() {
        // A separate alert is used because the presenter dismisses the form dialog just before
        // calling this; the OK button has no listener and only closes the alert.
        final Context context = getContext();
        if (context != null) {
            new AlertDialog.Builder(context, R.style.Theme_Quariren_Dialog_Alert)
                    .setTitle(R.string.alert_dialog_successfully_changed_title)
                    .setMessage(R.string.alert_dialog_successfully_changed_password_message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onClick() {
        // super.onClick opens the dialog; clearing afterwards removes text and errors left from a
        // previous attempt.
        super.onClick();
        formHolder.clear();
    }

    public static class PreferenceFactory {

        /**
         * Builds the preference in code: the key is resolved to a string, while title and summary
         * are passed as resource ids.
         */
        public static ChangePasswordPreference create(final PreferenceActivity activity,
                                                      @LayoutRes final int layout,
                                                      @StringRes final int key,
                                                      @StringRes final int title,
                                                      @StringRes final int summary) {
            ChangePasswordPreference preference = new ChangePasswordPreference(activity);
            preference.setLayoutResource(layout);
            preference.setKey(activity.getString(key));
            preference.setTitle(title);
            preference.setSummary(summary);
            return preference;
        }
    }
}
