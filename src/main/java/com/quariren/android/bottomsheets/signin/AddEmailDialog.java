/*
 * Bottom-sheet dialog with a single email field and a button, inflated by hand rather than through
 * view binding. A button click reads and trims the text, then passes it to the listener if
 * StringUtils.isEmail accepts it, or shows an invalid-email toast otherwise. Cancelling the dialog
 * tells the listener it was dismissed. The listener is held weakly, so both notifications are
 * silently dropped once it has been collected.
 */
package com.quariren.android.bottomsheets.signin;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.EditText;

import com.quariren.android.R;
import com.quariren.android.utils.StringUtils;
import com.quariren.android.utils.Toaster;

import java.lang.ref.WeakReference;

/**
 * Widget that shows dialog for entering an email
 */
public class AddEmailDialog extends BottomSheetDialog implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    private EditText emailEditText;
    private WeakReference<AddEmailListener> listenerRef;

    public AddEmailDialog(Context context, AddEmailListener listener) {
        super(context);
        this.listenerRef = new WeakReference<>(listener);

        View view = getLayoutInflater().inflate(R.layout.dialog_login_add_email, null);
        emailEditText = (EditText) view.findViewById(R.id.dialog_login_email_edit_text);
        View button = view.findViewById(R.id.dialog_login_email_button);
        button.setOnClickListener(this);

        setContentView(view);
        // Android calls OnCancelListener on cancellation (back press, or a touch outside when
        // cancelable), not on a plain dismiss(), so onDismissed reports only cancellations.
        setOnCancelListener(this);
        // getWindow can return null; the sheet background is recolored only when a window exists.
        if (getWindow() != null) {
            getWindow().findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(R.color.material_background);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks the id so that only the email button is handled by this shared listener.
        if (v.getId() == R.id.dialog_login_email_button) {
            String email = readEmail();
            if (StringUtils.isEmail(email)) {
                submitEmail(email);
            } else {
                Toaster.showToast(getContext(), R.string.email_not_valid);
            }
        }
    }

    /**
     * Only notifies the listener; the dialog itself is not dismissed here.
     */
    private void submitEmail(String email) {
        final AddEmailListener listener = this.listenerRef != null ? this.listenerRef.get() : null;
        if (listener != null) {
            listener.onEmailEntered(email);
        }
    }


    private String readEmail() {
        return this.emailEditText.getText().toString().trim();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        final AddEmailListener listener = this.listenerRef != null ? this.listenerRef.get() : null;
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * onEmailEntered receives an already-trimmed address that passed StringUtils.isEmail;
     * onDismissed follows a cancel.
     */
    public interface AddEmailListener {

        void onEmailEntered(String email);

        void onDismissed();
    }
}
