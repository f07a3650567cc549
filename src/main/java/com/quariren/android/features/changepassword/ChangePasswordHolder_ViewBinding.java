/*
 * Connects a ChangePasswordHolder to the views of an inflated layout and later disconnects it. The
 * constructor looks up each of the three password EditTexts and stores it in the holder. It routes
 * each field's focus and touch events to the holder's onFocusChange and onEditTextClick, then
 * fills the three wrapper fields. unbind clears the holder's fields and the listeners, and can
 * succeed only once per instance.
 */
package com.quariren.android.features.changepassword;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class ChangePasswordHolder_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind uses it to detect a second call.
     */
    private ChangePasswordHolder target;

    /**
     * The EditTexts are kept here so unbind can remove the listeners it set on them.
     */
    private View currentPasswordView;
    private View newPasswordView;
    private View confirmPasswordView;

    /**
     * The touch listener never calls performClick, hence the lint suppression; the holder returns
     * false, so default click handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public ChangePasswordHolder_ViewBinding(final ChangePasswordHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source, naming the field and both
        // methods in its message.
        currentPasswordView = view = Utils.findRequiredView(source, R.id.dialogCurrentPassword, "field 'dialogCurrentPassword', method 'onFocusChange', and method 'onEditTextClick'");
        target.dialogCurrentPassword = Utils.castView(view, R.id.dialogCurrentPassword, "field 'dialogCurrentPassword'", EditText.class);
        // The anonymous listener captures target, which is why unbind must remove it.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        // Passes on the holder's return value, which is always false, so the touch is not
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onEditTextClick(v);
            }
        });

        // Same lookup and wiring for the new-password field.
        newPasswordView = view = Utils.findRequiredView(source, R.id.dialogNewPassword, "field 'dialogNewPassword', method 'onFocusChange', and method 'onEditTextClick'");
        target.dialogNewPassword = Utils.castView(view, R.id.dialogNewPassword, "field 'dialogNewPassword'", EditText.class);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onEditTextClick(v);
            }
        });

        // Same lookup and wiring for the confirm field.
        confirmPasswordView = view = Utils.findRequiredView(source, R.id.dialogConfirmPassword, "field 'dialogConfirmPassword', method 'onFocusChange', and method 'onEditTextClick'");
        target.dialogConfirmPassword = Utils.castView(view, R.id.dialogConfirmPassword, "field 'dialogConfirmPassword'", EditText.class);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onEditTextClick(v);
            }
        });

        // The wrappers get no listeners, so no view reference is kept for them;
        // findRequiredViewAsType looks up and casts in one step.
        target.dialogCurrentPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.dialogCurrentPasswordWrapper, "field 'dialogCurrentPasswordWrapper'", TextInputLayout.class);
        target.dialogNewPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.dialogNewPasswordWrapper, "field 'dialogNewPasswordWrapper'", TextInputLayout.class);
        target.dialogConfirmPasswordWrapper = Utils.findRequiredViewAsType(source, R.id.dialogConfirmPasswordWrapper, "field 'dialogConfirmPasswordWrapper'", TextInputLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePasswordHolder target = this.target;
        // A second call throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the holder's view fields releases its references to the dialog layout.
        target.dialogCurrentPassword = null;
        target.dialogNewPassword = null;
        target.dialogConfirmPassword = null;
        target.dialogCurrentPasswordWrapper = null;
        target.dialogNewPasswordWrapper = null;
        target.dialogConfirmPasswordWrapper = null;

        // Removing the listeners breaks the link from each view back to the holder through the
        // anonymous classes.
        currentPasswordView.setOnFocusChangeListener(null);
        currentPasswordView.setOnTouchListener(null);
        currentPasswordView = null;

        newPasswordView.setOnFocusChangeListener(null);
        newPasswordView.setOnTouchListener(null);
        newPasswordView = null;

        confirmPasswordView.setOnFocusChangeListener(null);
        confirmPasswordView.setOnTouchListener(null);
        confirmPasswordView = null;
    }
}
