/*
 * Defines three roles for the change-password dialog. The dialog view exposes its activity, dialog
 * and form, and shows errors or success. The submitter is triggered by the confirm action. The
 * form view validates, returns the current and new passwords, marks field errors and clears
 * itself.
 */
package com.quariren.android.features.changepassword;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.StringRes;

public interface ChangePasswordContract {

    interface ChangePasswordDialogView {
        <T extends Activity> T getActivity();

        void showCurrentPasswordError(final int errorId);

        ChangePasswordFormView getFormView();

        void showErrorToast(@StringRes final int errorId);

        void showSuccessDialog();

        void showNewPasswordError(@StringRes final int errorId);

        Dialog getDialog();
    }

    interface ChangePasswordSubmitter {

        void submit();
    }

    interface ChangePasswordFormView {

        boolean validate();

        String getCurrentPassword();

        void showCurrentPasswordError(@StringRes final int errorId);

        String getNewPassword();

        void showNewPasswordError(@StringRes final int errorId);

        void clear();
    }

}
