/*
 * Connects a SignUpWithEmailDialog to its layout. The constructor finds each required view in
 * source, assigns the dialog's four view fields and attaches click and focus listeners that call
 * the dialog's handler methods. It keeps the views that received listeners, so unbind() can detach
 * them and drop every reference again.
 */
package com.quariren.android.bottomsheets.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

/**
 * Binds the dialog's fields and handlers. unbind() undoes this and may run only once per binding.
 */
public class SignUpWithEmailDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which uses it to detect a second call.
   */
  private SignUpWithEmailDialog target;

  /**
   * Held only so unbind() can remove the listener attached in the constructor; the other view
   * fields below serve the same purpose.
   */
  private View loginView;

  private View signupView;

  private View emailView;

  private View passwordView;

  private View usernameView;

  @UiThread
  public SignUpWithEmailDialog_ViewBinding(SignUpWithEmailDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is absent from source
    // or the view has another type. A layout change therefore fails here rather than leaving a
    // null field to break later.
    target.email = Utils.findRequiredViewAsType(source, R.id.dialogSignUpWithEmailEmailWrapper, "field 'email'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.dialogSignUpWithEmailPasswordWrapper, "field 'password'", TextInputLayout.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.dialogSignUpWithEmailUsernameWrapper, "field 'username'", TextInputLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.dialogSignupWithEmailFooter, "field 'footer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialogSignUpWithEmailLogIn, "method 'login'");
    loginView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not call login() or signup() twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogSignUpWithEmailSignup, "method 'signup'");
    signupView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.signup();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogSignUpWithEmailEmail, "method 'onEmailFocusChange'");
    emailView = view;
    // Focus listeners forward both gaining and losing focus; the dialog's handler decides to act
    // only on gain.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View focusedView,
          boolean hasFocus) {
        target.onEmailFocusChange(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogSignUpWithEmailPassword, "method 'onPasswordFocusChange'");
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View focusedView,
          boolean hasFocus) {
        target.onPasswordFocusChange(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogSignUpWithEmailUsername, "method 'onUsernameFocusChange'");
    usernameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View focusedView,
          boolean hasFocus) {
        target.onUsernameFocusChange(focusedView, hasFocus);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpWithEmailDialog target = this.target;
    // target is cleared before anything else, so a second call throws instead of touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.username = null;
    target.footer = null;

    // Listeners are removed before the view references are dropped; otherwise the views would keep
    // calling into a dialog whose fields are now null.
    loginView.setOnClickListener(null);
    loginView = null;
    signupView.setOnClickListener(null);
    signupView = null;
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    usernameView.setOnFocusChangeListener(null);
    usernameView = null;
  }
}
