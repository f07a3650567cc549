/*
 * Bottom-sheet dialog that asks for an email address and requests a password-recovery message for
 * it. The send button validates the trimmed input, then passes it to the forgotten-password
 * repository with responseCallback. That callback routes non-successful HTTP responses into the
 * same failure path as network errors. An unknown-email failure stays in the dialog as an inline
 * field error; any other outcome notifies the listener and dismisses the dialog. The listener is
 * held through a WeakReference, so each notification is skipped once it has been collected, while
 * dismissal still happens.
 */
package com.quariren.android.bottomsheets.recover;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.quariren.android.R;
import com.quariren.android.bottomsheets.QuarirenBottomSheetDialog;
import com.quariren.android.bottomsheets.TermsFooterHelper;
import com.quariren.android.bottomsheets.recover.RecoverContract.RecoverListener;
import com.quariren.android.utils.InputErrorUtils;
import com.quariren.android.utils.StringUtils;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.exceptions.UserEmailNotFoundException;
import com.quariren.domain.repository.ForgottenPasswordRepository;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Recover Password Dialog.
 */
public class RecoverDialog extends QuarirenBottomSheetDialog {

    @BindView(R.id.dialogRecoverPasswordEmailWrapper)
    TextInputLayout email;
    @BindView(R.id.dialogRecoverPasswordFooter)
    TextView footer;

    private final WeakReference<RecoverListener> listenerRef;

    private final Callback<Void> responseCallback = new Callback<Void>() {

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // isSuccessful covers status codes 200 to 299; a 4xx or 5xx is turned into a throwable
            // by ErrorMapper and handled in onFailure exactly like a transport error.
            if (response.isSuccessful()) {
                final RecoverListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onRecoverySent();
                }
                // Dismissal does not depend on the listener still being alive.
                dismiss();
            } else {
                onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable throwable) {
            final RecoverListener listener = listenerRef.get();

            // Only this exception keeps the dialog open so the user can correct the address; the
            // field error is cleared again by the focus and text handlers below.
            if (throwable instanceof UserEmailNotFoundException) {
                InputErrorUtils.showError(email, getContext().getText(R.string.email_not_valid));
            } else {
                if (listener != null) {
                    listener.showError(throwable);
                }
                dismiss();
            }
        }
    };

    public RecoverDialog(Context context, RecoverListener listener) {
        super(context);
        // Held weakly so the dialog does not keep the listener reachable; every use checks get()
        // for null.
        listenerRef = new WeakReference<>(listener);
        setContentView(R.layout.dialog_recover_password);
        // Must follow setContentView, because footer is only assigned once the layout's views are
        // bound.
        TermsFooterHelper.setupFooterLinks(footer);
    }

    @OnClick(R.id.dialogRecoverPasswordSignIn)
    void onSingInClick() {
        final RecoverListener listener = listenerRef.get();
        if (listener != null) {
            listener.onSignInClicked();
        }
    }

    @OnClick(R.id.dialogRecoverPasswordSendLink)
    void login() {
        // If the wrapper has no EditText, mail stays null and whether that counts as valid is left
        // to StringUtils.isEmail.
        String mail = null;
        if (email.getEditText() != null) {
            mail = email.getEditText().getText().toString().trim();
        }
        if (!StringUtils.isEmail(mail)) {
            InputErrorUtils.showError(email, getContext().getString(R.string.email_not_valid));
        } else {
            InputErrorUtils.clearError(email);
            ForgottenPasswordRepository.Factory.create()
                    .sendVerificationEmail(mail, responseCallback);
        }
    }

    @OnFocusChange(R.id.dialogRecoverPasswordEmail)
    void onEmailFocusChange(View view, boolean hasFocus) {
        if (view != null && hasFocus) {
            InputErrorUtils.clearError(email);
        }
    }

    /**
     * Runs on every edit, so an error shown for one address disappears as soon as the user starts
     * typing.
     */
    @OnTextChanged(R.id.dialogRecoverPasswordEmail)
    void afterEmailInput(Editable editable) {
        InputErrorUtils.clearError(email);
    }
}
