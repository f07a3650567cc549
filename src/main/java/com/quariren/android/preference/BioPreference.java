/*
 * Edits the user's biography in a dialog that uses a custom layout, inflated once per instance,
 * instead of the framework's visible EditText. The current text comes from the session's current
 * user and prefills both fields and the summary. On a positive close the trimmed text is sent to
 * updateUserData2; on success the current user is reloaded and notifyChanged makes the summary
 * re-read it. getText reads the custom field, which lets instance state save and restore what was
 * typed there.
 */
package com.quariren.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.preference.EditTextPreference;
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

public class BioPreference extends EditTextPreference {

    /**
     * The custom layout's field, distinct from the framework EditText passed to
     * onAddEditTextToDialogView.
     */
    private EditText editText;
    /**
     * Reused across dialog openings; it is detached from its previous parent before each addView,
     * because a View already having a parent makes addView throw IllegalStateException.
     */
    private View dialogView;

    @TargetApi(21)
    public BioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateDialog(context);
    }

    public BioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateDialog(context);
    }

    public BioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateDialog(context);
    }

    public BioPreference(Context context) {
        super(context);
        inflateDialog(context);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        // Hides the framework EditText (it stays attached: showDialog asks its window for the
        // keyboard) and puts the custom layout beside it.
        ViewParent parent = editText.getParent();
        if (parent instanceof ViewGroup) {
            editText.setVisibility(View.GONE);
            if (this.dialogView.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
            }
            ((ViewGroup) parent).addView(this.dialogView);
        }
        // Both the hidden framework field and the visible custom one start with the current bio;
        // fillEditText skips a null field.
        fillEditText(editText);
        fillEditText(this.editText);
    }

    private void inflateDialog(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.bio_preference_dialog, null /*root*/, false);
        editText = (EditText)dialogView.findViewById(R.id.emojiconEditText);
    }

    private void fillEditText(EditText widget) {
        if (widget == null) return;
        String text = getBiography();
        widget.setText(text == null ? "" : text);
        // Puts the cursor at the end, e.g. for "Hello" the selection index is 5.
        widget.setSelection(widget.getText().length());
        widget.setHint(R.string.edit_bio_long_hint);
    }

    @Override
    public CharSequence getSummary() {
        // With no current user or an empty bio the summary shows the hint string instead.
        final CharSequence bio = getBiography();
        return TextUtils.isEmpty(bio) ?
                getContext().getResources().getString(R.string.edit_bio_long_hint)
                : bio;
    }

    private String getBiography() {
        final CurrentUser currentUser = UserSession.getGraph().getCurrentUser();
        if (currentUser != null) {
            return currentUser.getProfile().getBiography();
        } else {
            return null;
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Trimmed before saving, e.g. "  hi  " is sent as "hi"; nothing is sent on cancel.
            saveBiography(getText().trim());
        }
    }

    /**
     * Second step after a successful update: reloading the current user refreshes the session,
     * then notifyChanged redraws the row with the new summary.
     */
    private final Callback<CurrentUser> profileCallback = new Callback<CurrentUser>() {
        @Override
        public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
            if (response.isSuccessful()) {
               notifyChanged();
            } else {
                Toaster.showToast(getContext(), R.string.an_error_occurred);
            }
        }

        @Override
        public void onFailure(Call<CurrentUser> call, Throwable t) {
            Toaster.showToast(getContext(), R.string.app_network_error);
        }
    };

    private void saveBiography(String biography) {
        final Callback<UserByUserIdResponseBody> callback =
                new Callback<UserByUserIdResponseBody>() {
                    @Override
                    public void onResponse(Call<UserByUserIdResponseBody> call, Response<UserByUserIdResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Only after the update succeeds is the current user reloaded, so the
                            // session then holds the new biography.
                            UserSession.getGraph().loadCurrentUser(profileCallback);
                        } else {
                            Toaster.showToast(getContext(), R.string.an_error_occurred);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserByUserIdResponseBody> call, Throwable t) {
                        Toaster.showToast(getContext(), R.string.app_network_error);
                    }
                };
        UserRepository.Factory.create(UserSession.getGraph()).updateUserData2(callback, biography, null, null);
    }

    @Override
    public String getText() {
        // Falls back to the stored text only when the custom field is null, as when the layout
        // lacks the id.
        return editText == null ? super.getText() : editText.getText().toString();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Mirrors onSaveInstanceState: the stored text, which holds what was typed, is copied back
        // into the custom field.
        editText.setText(super.getText());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The typed text is copied into the stored text first so the framework's saved state
        // carries it.
        super.setText(getText());
        return super.onSaveInstanceState();
    }
}
