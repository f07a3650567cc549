/*
 * Collects e-mail, password and username in a bottom sheet and checks them when the sign-up button
 * is pressed. If all three pass, it starts registration through UserSession's graph, passing the
 * listener's login callback. Field errors are shown on the TextInputLayout wrappers and cleared
 * when a field gains focus or passes a later check. The listener is held weakly and is also told
 * when the log-in button is pressed, so it can switch to sign-in.
 */
package com.quariren.android.bottomsheets.signup;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.quariren.android.R;
import com.quariren.android.session.UserSession;
import com.quariren.android.bottomsheets.QuarirenBottomSheetDialog;
import com.quariren.android.bottomsheets.TermsFooterHelper;
import com.quariren.android.bottomsheets.signup.SignUpContract.Listener;
import com.quariren.android.utils.InputErrorUtils;
import com.quariren.android.utils.StringUtils;
import com.quariren.domain.util.ValidationUtils;
import com.quariren.sdk.model.LoginResponse;

import java.lang.ref.WeakReference;
import java.util.Locale;

import retrofit2.Callback;

/**
 * Bottom sheet dialog for signing up with e-mail.
 */
public class SignUpWithEmailDialog extends QuarirenBottomSheetDialog {

    /**
     * Wrapper layouts rather than the edit texts, because errors are set on the wrapper and the
     * text is read through getEditText().
     */
    @BindView(R.id.dialogSignUpWithEmailEmailWrapper)
    TextInputLayout email;

    @BindView(R.id.dialogSignUpWithEmailPasswordWrapper)
    TextInputLayout password;

    @BindView(R.id.dialogSignUpWithEmailUsernameWrapper)
    TextInputLayout username;

    @BindView(R.id.dialogSignupWithEmailFooter)
    TextView footer;

    /**
     * Weak, so an open dialog does not keep the listener alive; once it is collected, get()
     * returns null, log-in does nothing and registration is sent with a null callback.
     */
    private final WeakReference<Listener> listener;

    /**
     * Constructor
     * @param context - {@link Context}.
     * @param listener - {@link Listener}.
     */
    public SignUpWithEmailDialog(Context context, Listener listener) {
        super(context);
        this.listener = new WeakReference<>(listener);
        // The layout is set before the footer is used, because footer refers to a view inside this
        // layout.
        setContentView(R.layout.dialog_signup_with_email);
        TermsFooterHelper.setupFooterLinks(footer);
    }

    @OnFocusChange(R.id.dialogSignUpWithEmailEmail)
    void onEmailFocusChange(View view, boolean hasFocus) {
        // Only gaining focus matters; losing focus leaves any shown error in place.
        if(hasFocus){
            InputErrorUtils.clearError(email);
        }
    }

    @OnFocusChange(R.id.dialogSignUpWithEmailPassword)
    void onPasswordFocusChange(View view, boolean hasFocus) {
        if(hasFocus){
            InputErrorUtils.clearError(password);
        }
    }

    @OnFocusChange(R.id.dialogSignUpWithEmailUsername)
    void onUsernameFocusChange(View view, boolean hasFocus){
        if(hasFocus){
            InputErrorUtils.clearError(username);
        }
    }

    @OnClick(R.id.dialogSignUpWithEmailLogIn)
    void login(){
        final Listener listener = this.listener.get();
        if (listener != null) {
            listener.onSignInClicked();
        }
    }

    @OnClick(R.id.dialogSignUpWithEmailSignup)
    void signup(){
        // The e-mail is trimmed and the username sanitized, but the password is kept as typed, so
        // leading or trailing spaces count toward its length.
        final String emailStr = email.getEditText().getText().toString().trim();
        final String passwordStr = password.getEditText().getText().toString();
        final String usernameStr = StringUtils.sanitize(username.getEditText().getText().toString());
        final Listener listener = this.listener != null ? this.listener.get() : null;
        final Callback<LoginResponse> loginCallback = listener != null ? listener.loginCallback() : null;
        // Every check runs even after one fails, so all invalid fields show their errors in a
        // single pass rather than one at a time.
        boolean isValidationSuccess = true;
        if (!ValidationUtils.isValidEmail(emailStr)) {
            InputErrorUtils.showError(email, getContext().getString(R.string.email_not_valid));
            isValidationSuccess = false;
        } else {
            InputErrorUtils.clearError(email);
        }

        if (!ValidationUtils.isPasswordLengthValid(passwordStr)) {
            InputErrorUtils.showErrorRes(password, R.string.password_min_6_character_message);
            isValidationSuccess = false;
        } else {
            InputErrorUtils.clearError(password);
        }

        if (!ValidationUtils.isNotEmpty(usernameStr)){
            InputErrorUtils.showErrorRes(username, R.string.signup_username_error);
            isValidationSuccess = false;
        } else {
            InputErrorUtils.clearError(username);
        }

        if (isValidationSuccess) {
            // Locale.getDefault().getLanguage() sends the device's language code, such as en,
            // along with the registration.
            UserSession.getGraph()
                .register(usernameStr, emailStr, passwordStr, Locale.getDefault().getLanguage(), loginCallback);
        }
    }
}
