/*
 * Wires SignInWithEmailDialog's annotated fields and handler methods to its layout. The
 * constructor resolves each required view by id and assigns the four bound fields. It attaches
 * debounced click listeners for forgot-password, login and sign-up, plus focus listeners for the
 * two input fields, and keeps each view so unbind can later detach what it attached. unbind nulls
 * the dialog's fields and listeners and may be called only once.
 */
package com.quariren.android.bottomsheets.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class SignInWithEmailDialog_ViewBinding implements Unbinder {
  private SignInWithEmailDialog target;

  private View forgotPasswordView;

  private View loginView;

  private View signupView;

  private View emailView;

  private View passwordView;

  @UiThread
  public SignInWithEmailDialog_ViewBinding(final SignInWithEmailDialog target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.dialogLoginWithEmailEmailWrapper, "field 'email'", TextInputLayout.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.dialogLoginWithEmailPasswordWrapper, "field 'password'", TextInputLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.dialogLoginWithEmailFooter, "field 'footer'", TextView.class);
    // This view is both a bound field and a click target, so it is looked up once with a
    // description naming both, then cast for the field.
    view = Utils.findRequiredView(source, R.id.dialogLoginWithEmailForgotPassword, "field 'forgotPassword' and method 'recoverPassword'");
    // castView throws an exception naming the field when the view is not a TextView.
    target.forgotPassword = Utils.castView(view, R.id.dialogLoginWithEmailForgotPassword, "field 'forgotPassword'", TextView.class);
    forgotPasswordView = view;
    // Debounced: a second tap that arrives before the listener re-enables itself is ignored, so a
    // double tap does not normally run recoverPassword twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recoverPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogLoginWithEmailLogin, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogLoginWithEmailSignup, "method 'signup'");
    signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signup();
      }
    });
    // The email and password inputs get only focus listeners; the handlers clear the matching
    // wrapper's error when the field gains focus.
    view = Utils.findRequiredView(source, R.id.dialogLoginWithEmailEmail, "method 'onEmailFocusChange'");
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEmailFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogLoginWithEmailPassword, "method 'onPasswordFocusChange'");
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onPasswordFocusChange(v, hasFocus);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInWithEmailDialog target = this.target;
    // A null target marks a binding that has already been cleared, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.footer = null;
    // After this, any dialog method that reads these fields, such as login, would hit null.
    target.forgotPassword = null;

    // Setting each stored view's listener to null breaks the references from the view tree back to
    // the dialog through the anonymous listeners.
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    signupView.setOnClickListener(null);
    signupView = null;
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
  }
}
