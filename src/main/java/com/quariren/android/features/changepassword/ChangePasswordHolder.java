/*
 * Holds the change-password form's three password fields and their wrapper layouts, which the
 * binding class fills in after the dialog layout is inflated. validate clears old errors and runs
 * its checks in a fixed order, stopping at the first one that fails. The getters then supply the
 * entered text for submission. The show methods put server-reported errors onto a wrapper. Focus
 * and touch handlers clear a field's error as soon as the user returns to that field.
 */
package com.quariren.android.features.changepassword;

import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.quariren.android.R;
import com.quariren.android.utils.InputErrorUtils;
import com.quariren.android.utils.InputValidator;

public class ChangePasswordHolder implements ChangePasswordContract.ChangePasswordFormView {

    @BindView(R.id.dialogCurrentPassword)
    EditText dialogCurrentPassword;

    @BindView(R.id.dialogCurrentPasswordWrapper)
    TextInputLayout dialogCurrentPasswordWrapper;

    @BindView(R.id.dialogNewPassword)
    EditText dialogNewPassword;

    @BindView(R.id.dialogNewPasswordWrapper)
    TextInputLayout dialogNewPasswordWrapper;

    @BindView(R.id.dialogConfirmPassword)
    EditText dialogConfirmPassword;

    @BindView(R.id.dialogConfirmPasswordWrapper)
    TextInputLayout dialogConfirmPasswordWrapper;

    ChangePasswordHolder() {
        // package private
    }

    @OnFocusChange({R.id.dialogCurrentPassword, R.id.dialogNewPassword, R.id.dialogConfirmPassword})
    void onFocusChange(final View v, final boolean hasFocus) {
        // Only gaining focus clears the error, so losing focus leaves a shown error visible.
        if (hasFocus) {
            InputErrorUtils.clearErrorInView(v);
        }
    }

    @OnTouch({R.id.dialogCurrentPassword, R.id.dialogNewPassword, R.id.dialogConfirmPassword})
    boolean onEditTextClick(final View v) {
        InputErrorUtils.clearErrorInView(v);
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor as usual.
        return false;
    }

    @Override
    public boolean validate() {
        // Errors from an earlier attempt are cleared first, so only this run's results remain.
        InputErrorUtils.clearErrors(dialogCurrentPasswordWrapper, dialogNewPasswordWrapper,
                dialogConfirmPasswordWrapper);
        // The && chain short-circuits: with the current field empty, the new and confirm fields
        // are not checked at all.
        boolean isValid =
                InputValidator.validateNotEmpty(dialogCurrentPassword, dialogCurrentPasswordWrapper)
                        && InputValidator.validateNotEmpty(dialogNewPassword, dialogNewPasswordWrapper)
                        && InputValidator.validateNotEmpty(dialogConfirmPassword, dialogConfirmPasswordWrapper);
        if (isValid) {
            // Runs only when all three fields are non-empty, so an empty field never produces this
            // message; any error goes on the new-password wrapper.
            isValid = InputValidator.validateDifferent(dialogNewPassword, dialogCurrentPassword,
                    dialogNewPasswordWrapper, R.string.new_current_password_are_equals_message);
        }
        if (isValid) {
            // Confirmation is compared with the new password only after the difference check
            // passes; a mismatch is reported on the confirm wrapper.
            isValid = InputValidator.validateMatch(dialogConfirmPassword, dialogNewPassword,
                    dialogConfirmPasswordWrapper, R.string.confirm_does_not_match);
        }
        return isValid;
    }

    @Override
    public String getCurrentPassword() {
        return dialogCurrentPassword.getText().toString();
    }

    @Override
    public String getNewPassword() {
        return dialogNewPassword.getText().toString();
    }

    @Override
    public void showCurrentPasswordError(final int errorId) {
        InputErrorUtils.showErrorRes(dialogCurrentPasswordWrapper, errorId);
    }

    @Override
    public void showNewPasswordError(@StringRes final int errorId) {
        InputErrorUtils.showErrorRes(dialogNewPasswordWrapper, errorId);
    }

    @Override
    public void clear() {
        // The preference calls this on each click, so a reopened dialog starts with empty fields
        // and no errors.
        dialogCurrentPassword.setText(null);
        dialogNewPassword.setText(null);
        dialogConfirmPassword.setText(null);
        InputErrorUtils.clearErrors(dialogCurrentPasswordWrapper, dialogNewPasswordWrapper,
                dialogConfirmPasswordWrapper);
    }
}
