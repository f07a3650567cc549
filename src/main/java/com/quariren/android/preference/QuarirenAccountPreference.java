/*
 * Username editor for the settings screen, built on an edit-text dialog whose stock field is
 * hidden and replaced by an inflated TextInputLayout. The positive button is rewired so a blank
 * name shows an error and keeps the dialog open. A non-blank name goes through the normal
 * click-and-close path, where onDialogClosed sends it to the user repository. After a successful
 * update the current user is reloaded and the shown name is read again from the session. Lifecycle
 * callbacks toggle the inherited updating flag, and save/restore copies the custom field's text
 * through the base text value.
 */
package com.quariren.android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.quariren.android.R;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.UserRepository;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.UserByUserIdResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Username editor. The stock edit text is hidden behind an inflated TextInputLayout, so errors
 * appear under the field, and getText() and getEditText() then read that field instead.
 */
public class QuarirenAccountPreference extends BaseAccountPreference
        implements LifecycleCallbacks {

    /**
     * Inflated once per instance and moved into each new dialog by onAddEditTextToDialogView.
     */
    private TextInputLayout usernameLayout;
    private EditText usernameEdit;

    public QuarirenAccountPreference(Context context) {
        super(context);
        initUsernameField();
    }

    public QuarirenAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUsernameField();
    }

    public QuarirenAccountPreference(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs,
                defStyleAttr);
        initUsernameField();
    }

    public QuarirenAccountPreference(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUsernameField();
    }

    private void initUsernameField(){
        // Inflated with no parent so it can be attached later; every constructor calls this, so
        // both fields are set before any dialog is built.
        usernameLayout = (TextInputLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.username_preference_dialog, null, false);
        usernameEdit = (EditText) usernameLayout.findViewById(R.id.emojiconEditText);
    }

    @Override
    protected void showDialog(Bundle state) {
        // The button can only be fetched after super.showDialog has created the dialog. Replacing
        // its click listener stops the dialog from closing by itself on each press.
        super.showDialog(state);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> onPositiveButtonClick(view));
        // Clears errors left from an earlier opening on both the stock field and the custom
        // layout.
        getEditText().setError(null);
        if(usernameLayout != null){ usernameLayout.setError(null); }
    }

    private void onPositiveButtonClick (View view) {
        validateUsername();
    }

    private void validateUsername(){
        // Trimming makes a name of only spaces, e.g. "   ", count as empty, so it is rejected like
        // "".
        if (TextUtils.isEmpty(getText().trim())){
            if(usernameLayout != null){ usernameLayout.setError(getContext().getString(R.string.signup_username_error)); }
            else { getEditText().setError(getContext().getString(R.string.signup_username_error)); }
        } else
        {
            // Calls the preference's own dialog click handler by hand, because the replaced button
            // listener no longer does. DialogPreference records the positive button there and
            // passes positiveResult true to onDialogClosed on dismiss.
            onClick(getDialog(), AlertDialog.BUTTON_POSITIVE);
            getDialog().dismiss();
        }
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        // The custom layout goes into the same container that holds the framework field.
        ViewParent parent = editText.getParent();
        if(parent instanceof ViewGroup){
            ViewGroup group = (ViewGroup) parent;
            // Hidden rather than removed: showDialog asks the framework field's window for the keyboard.
            editText.setVisibility(View.GONE);
            // The layout is reused across openings, so it must leave the previous dialog's
            // container first; addView throws for a view that already has a parent.
            if(usernameLayout.getParent() instanceof ViewGroup){
                ((ViewGroup) usernameLayout.getParent()).removeView(usernameLayout);
            }
            group.addView(usernameLayout);
        }
        // Both fields start with the current name, so the hidden one and the visible one agree.
        fillUsername(editText);
        fillUsername(usernameEdit);
    }

    private void fillUsername(EditText editText){
        if (editText == null) { return; }
        // A null title gives an empty field rather than the text "null"; the cursor is then put at
        // the end.
        editText.setText(title != null ? title : "");
        editText.setSelection(editText.getText().length());
    }

    @Override
    protected CharSequence getEmptyTitle() {
        return getContext().getString(R.string.pref_title_preference_your_account);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        final String username = getText().trim();
        // Only a positive close with a non-blank name starts a server call; cancelling saves
        // nothing.
        if(positiveResult && !TextUtils.isEmpty(username)){
            saveUsername(username);
        }
    }
    
    private void saveUsername(String username){
        // On success the current user is reloaded through userUpdateCallback; an HTTP error or
        // network failure only shows a toast, and the old name stays in the session.
        Callback<UserByUserIdResponseBody> callback = new Callback<UserByUserIdResponseBody>() {
            @Override
            public void onResponse(Call<UserByUserIdResponseBody> call, Response<UserByUserIdResponseBody> response) {
                if (response.isSuccessful()){
                    UserSession.getGraph().loadCurrentUser(userUpdateCallback);
                } else {
                    Toaster.showToast(getContext(), R.string.an_error_occurred);
                }
            }

            @Override
            public void onFailure(Call<UserByUserIdResponseBody> call, Throwable t) {
                Toaster.showToast(getContext(), R.string.app_network_error);
            }
        };
        UserRepository.Factory.create(UserSession.getGraph()).updateUserData2(callback, null, null, username);
    }

    /**
     * Second step of a save: once the current user is reloaded, listeners are notified and the
     * name is read again from the session.
     */
    private final Callback<CurrentUser> userUpdateCallback = new Callback<CurrentUser>() {
        @Override
        public void onResponse(Call<CurrentUser> call,
                               Response<CurrentUser> response) {
            if (response.isSuccessful()) {
                QuarirenAccountPreference.this.notifyChanged();
                QuarirenAccountPreference.this.refreshUsername();
            } else {
                Toaster.showToast(getContext(), R.string.an_error_occurred);
            }
        }

        @Override
        public void onFailure(Call<CurrentUser> call, Throwable t) {
            Toaster.showToast(getContext(), R.string.app_network_error);
        }
    };

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The name is taken from the session each time the row view is built, so a rebuilt row
        // shows the latest value.
        refreshUsername();
        return view;
    }

    @Override
    public void onResume() {
        // Resuming clears the updating flag that onStart and onStop set, then reloads the name
        // from the session.
        updating = false;
        refreshUsername();
    }

    private void refreshUsername(){
        updateUser(UserSession.getGraph().getCurrentUser());
    }

    @Override
    public void onStart() {
        updating = true;
    }

    @Override
    public void onStop() {
        updating = true;
    }

    @Override
    public String getText() {
        // Falls back to the base text only when the custom field is missing; otherwise the typed
        // text is returned, not the stored value.
        if(usernameEdit == null) return super.getText();

        return usernameEdit.getText().toString();
    }

    @Override
    public EditText getEditText() {
        if(usernameEdit == null) return super.getEditText();

        return usernameEdit;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // The base class restores only its own text, so it is copied into the visible custom field
        // here.
        usernameEdit.setText(super.getText());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // super.setText stores the typed name as the base value before the state is saved, so
        // onRestoreInstanceState can read it back through super.getText.
        super.setText(getText());
        return super.onSaveInstanceState();
    }

    @Override
    protected CharSequence formatDisplayName(String displayName) {
        // The name is shown exactly as stored, with no extra formatting.
        return displayName;
    }
}
