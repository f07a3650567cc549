/*
 * Bottom-sheet dialog that signs a user in with email and password. Pressing login hides the
 * keyboard, validates both fields and marks each invalid one. Only when both fields pass and the
 * listener still supplies a callback does it start the login through UserSession's graph, leaving
 * the result to that callback. Sign-up and forgot-password taps are simply forwarded to the
 * listener. Each field's error is cleared when that field gains focus.
 */
package com.quariren.android.bottomsheets.signin;

import android.content.Context;
import android.graphics.Paint;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.quariren.android.R;
import com.quariren.android.bottomsheets.QuarirenBottomSheetDialog;
import com.quariren.android.bottomsheets.TermsFooterHelper;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.InputErrorUtils;
import com.quariren.android.utils.KeyboardUtils;
import com.quariren.domain.util.ValidationUtils;
import com.quariren.sdk.model.LoginResponse;

import java.lang.ref.WeakReference;

import retrofit2.Callback;

public class SignInWithEmailDialog extends QuarirenBottomSheetDialog {

    @BindView(R.id.dialogLoginWithEmailEmailWrapper)
    TextInputLayout email;
    @BindView(R.id.dialogLoginWithEmailPasswordWrapper)
    TextInputLayout password;
    @BindView(R.id.dialogLoginWithEmailFooter)
    TextView footer;
    @BindView(R.id.dialogLoginWithEmailForgotPassword)
    TextView forgotPassword;

    /**
     * Weak, so the dialog does not keep the listener reachable; each use checks for a collected
     * listener.
     */
    private final WeakReference<SignInContract.SignInListener> listenerRef;

    public SignInWithEmailDialog(Context context, SignInContract.SignInListener listener) {
        super(context);
        listenerRef = new WeakReference<>(listener);
        setContentView(R.layout.dialog_login_with_email);
        // Must follow setContentView, because footer is assigned only by the view binding.
        TermsFooterHelper.setupFooterLinks(footer);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // Reads forgotPassword, so that field must already be bound by the time
        // super.setContentView returns; otherwise this line throws a NullPointerException.
        forgotPassword.setPaintFlags(forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @OnFocusChange(R.id.dialogLoginWithEmailEmail)
    void onEmailFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            InputErrorUtils.clearError(email);
        }
    }

    @OnFocusChange(R.id.dialogLoginWithEmailPassword)
    void onPasswordFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            InputErrorUtils.clearError(password);
        }
    }

    @OnClick(R.id.dialogLoginWithEmailLogin)
    void login() {
        KeyboardUtils.hideKeyboard(this);
        // The email is trimmed but the password is not, so leading or trailing spaces count toward
        // the password length check and are sent as typed.
        String user = email.getEditText().getText().toString().trim();
        String pass = password.getEditText().getText().toString();
        // Fetched before validation; with no live listener there is no callback, so the fields are
        // still checked and marked but no request is made.
        Callback<LoginResponse> callback = null;
        final SignInContract.SignInListener listener = listenerRef != null
                ? listenerRef.get() : null;
        if (listener != null) {
            callback = listener.loginCallback();
        }

        // Both checks always run instead of stopping at the first failure, so a bad email and a
        // bad password are flagged together. For example, if the email passes and the password
        // fails, the email error is cleared, the password error is shown, shouldLogin ends false,
        // and no request is sent.
        boolean shouldLogin = true;

        if (!ValidationUtils.isValidEmail(user)) {
            InputErrorUtils.showErrorRes(email, R.string.email_not_valid);
            shouldLogin = false;
        } else {
            InputErrorUtils.clearError(email);
        }
        if (!ValidationUtils.isPasswordLengthValid(pass)) {
            InputErrorUtils.showErrorRes(password, R.string.password_min_6_character_message);
            shouldLogin = false;
        } else {
            InputErrorUtils.clearError(password);
        }

        if (shouldLogin && callback != null) {
            UserSession.getGraph().login(user, pass, callback);
        }
    }

    @OnClick(R.id.dialogLoginWithEmailSignup)
    void signup() {
        // Unlike in login, listenerRef is not null-checked here; it is final and set in the
        // constructor.
        final SignInContract.SignInListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSignUp();
        }
    }

    @OnClick(R.id.dialogLoginWithEmailForgotPassword)
    void recoverPassword() {
        final SignInContract.SignInListener listener = listenerRef.get();
        if (listener != null) {
            listener.onRecoverPassword();
        }
    }
}
