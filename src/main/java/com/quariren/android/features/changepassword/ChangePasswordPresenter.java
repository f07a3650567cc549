/*
 * Handles the change-password dialog's confirm action. It validates the form, sends the current
 * and new passwords to the hosting SettingsActivity's API service, and maps the outcome back onto
 * the dialog view. On success it dismisses the dialog, shows a confirmation and requests the
 * current user again. On failure it chooses a field error or a toast by exception type. Each
 * callback is a single field reused for every request.
 */
package com.quariren.android.features.changepassword;

import com.quariren.android.R;
import com.quariren.android.activity.SettingsActivity;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.exceptions.InvalidPasswordException;
import com.quariren.domain.exceptions.ValidationException;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.UserByUserIdResponseBody;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordPresenter implements ChangePasswordContract.ChangePasswordSubmitter {

    private final ChangePasswordContract.ChangePasswordDialogView view;
    private final ChangePasswordContract.ChangePasswordFormView formView;

    ChangePasswordPresenter(final ChangePasswordContract.ChangePasswordDialogView view) {
        this.view = view;
        // The form view is read once here, so the dialog view must already return it at
        // construction.
        formView = view.getFormView();
    }

    @Override
    public void submit() {
        if (formView.validate()) {
            changePassword(formView.getCurrentPassword(), formView.getNewPassword());
        }
    }

    private void changePassword(final String currentPassword, final String newPassword) {
        // With no activity or no current user id, nothing is sent and no feedback is shown.
        SettingsActivity activity = view.getActivity();
        if (activity != null) {
            Long userId = activity.getCurrentUserId();
            if (userId != null) {
                activity.getApiService().changePassword(userId, currentPassword, newPassword, passwordChangeCallback);
            }
        }
    }

    /**
     * Runs only after a successful change; it requires a user id even though getCurrentUser takes
     * none.
     */
    private void refreshCurrentUser() {
        SettingsActivity activity = view.getActivity();
        if (activity != null) {
            if (activity.getCurrentUserId() != null) {
                activity.getApiService().getCurrentUser(currentUserCallback);
            }
        }
    }

    private final Callback<UserByUserIdResponseBody> passwordChangeCallback = new Callback<UserByUserIdResponseBody>() {

        @Override
        public void onResponse(Call<UserByUserIdResponseBody> call, Response<UserByUserIdResponseBody> response) {
            // A non-successful response is turned into an exception by ErrorMapper and passed to
            // onFailure, so both paths share one set of branches.
            if (response.isSuccessful()) {
                view.getDialog().dismiss();
                view.showSuccessDialog();
                refreshCurrentUser();
            } else {
                this.onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<UserByUserIdResponseBody> call, Throwable t) {
            // Every failure is logged first, including an expected one such as a wrong password.
            Crashlytics.logException(t);

            // An InvalidPasswordException marks the current-password field, a ValidationException
            // puts the six-character message on the new-password field, and anything else becomes
            // a generic toast.
            if (t instanceof InvalidPasswordException) {
                view.showCurrentPasswordError(R.string.current_password_invalid_message);
            } else if (t instanceof ValidationException) {
                view.showNewPasswordError(R.string.password_min_6_character_message);
            } else {
                view.showErrorToast(R.string.an_error_occurred);
            }
        }
    };

    private final Callback<CurrentUser> currentUserCallback = new Callback<CurrentUser>() {
        @Override
        public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
            // The fetched user is not used here; only failures are logged.
            if (!response.isSuccessful()) {
                this.onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<CurrentUser> call, Throwable t) {
            Crashlytics.logException(t);
        }
    };

}
