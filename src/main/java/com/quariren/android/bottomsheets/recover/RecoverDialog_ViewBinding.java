/*
 * Connects RecoverDialog's annotated fields and handler methods to the views of its layout. The
 * constructor looks up each view by id, assigns the email wrapper and footer fields, and installs
 * click, focus and text listeners that forward to the dialog's methods. It keeps the views it
 * attached to so unbind can detach exactly those listeners. Construction must come before unbind,
 * and unbind may run only once per binding.
 */
package com.quariren.android.bottomsheets.recover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class RecoverDialog_ViewBinding implements Unbinder {
  private RecoverDialog target;

  private View signInView;

  private View sendLinkView;

  private View emailView;

  private TextWatcher emailTextWatcher;

  @UiThread
  public RecoverDialog_ViewBinding(final RecoverDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type, so a layout change fails at bind time rather than as a later null.
    target.email = Utils.findRequiredViewAsType(source, R.id.dialogRecoverPasswordEmailWrapper, "field 'email'", TextInputLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.dialogRecoverPasswordFooter, "field 'footer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialogRecoverPasswordSignIn, "method 'onSingInClick'");
    signInView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before it re-enables itself,
    // so a quick double tap normally triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSingInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogRecoverPasswordSendLink, "method 'login'");
    sendLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    // One view carries both a focus handler and a text watcher, which is why it is stored once and
    // both listeners are removed from it in unbind.
    view = Utils.findRequiredView(source, R.id.dialogRecoverPasswordEmail, "method 'onEmailFocusChange' and method 'afterEmailInput'");
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onEmailFocusChange(v, hasFocus);
      }
    });
    // Only afterTextChanged forwards to the dialog; the other two callbacks are required by
    // TextWatcher and left empty.
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterEmailInput(s);
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecoverDialog target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so a second call fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners drops the references between the views and the dialog that
    // this binding created.
    target.email = null;
    target.footer = null;

    signInView.setOnClickListener(null);
    signInView = null;
    sendLinkView.setOnClickListener(null);
    sendLinkView = null;
    emailView.setOnFocusChangeListener(null);
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;
  }
}
