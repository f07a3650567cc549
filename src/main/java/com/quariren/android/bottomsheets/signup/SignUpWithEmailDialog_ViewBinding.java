package com.quariren.android.bottomsheets.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import com.quariren.android.R;

/**
 * Binds the dialog's fields and handlers. a() undoes this and may run only once per binding.
 */
public class SignUpWithEmailDialog_ViewBinding implements Unbinder {
  private SignUpWithEmailDialog target;

  /**
   * Views carrying handlers are kept so a() can detach their listeners later.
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
    target.email = b.b(source, R.id.dialogSignUpWithEmailEmailWrapper, "field 'email'", TextInputLayout.class);
    target.password = b.b(source, R.id.dialogSignUpWithEmailPasswordWrapper, "field 'password'", TextInputLayout.class);
    target.username = b.b(source, R.id.dialogSignUpWithEmailUsernameWrapper, "field 'username'", TextInputLayout.class);
    target.footer = b.b(source, R.id.dialogSignupWithEmailFooter, "field 'footer'", TextView.class);
    view = b.a(source, R.id.dialogSignUpWithEmailLogIn, "method 'login'");
    loginView = view;
    view.setOnClickListener(new butterknife.a.a() {
      @Override
      public void a(View clickedView) {
        target.login();
      }
    });
    view = b.a(source, R.id.dialogSignUpWithEmailSignup, "method 'signup'");
    signupView = view;
    view.setOnClickListener(new butterknife.a.a() {
      @Override
      public void a(View clickedView) {
        target.signup();
      }
    });
    // Focus handlers go on the inner inputs, whose ids differ from the wrapper layouts bound to
    // the fields.
    view = b.a(source, R.id.dialogSignUpWithEmailEmail, "method 'onEmailFocusChange'");
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View focusedView,
          boolean hasFocus) {
        target.onEmailFocusChange(focusedView, hasFocus);
      }
    });
    view = b.a(source, R.id.dialogSignUpWithEmailPassword, "method 'onPasswordFocusChange'");
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
          View focusedView,
          boolean hasFocus) {
        target.onPasswordFocusChange(focusedView, hasFocus);
      }
    });
    view = b.a(source, R.id.dialogSignUpWithEmailUsername, "method 'onUsernameFocusChange'");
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
  public void a() {
    SignUpWithEmailDialog target = this.target;
    // target is nulled below, so a second call fails here instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and removing the listeners stops the views and the dialog from
    // referencing each other after unbinding.
    target.email = null;
    target.password = null;
    target.username = null;
    target.footer = null;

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
