/*
 * Binds LoginActivity's view fields to views looked up by id in the given hierarchy and routes
 * email button clicks to loginWithEmail; unbind drops all of these references.
 */
package com.quariren.android.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.quariren.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginWithEmailView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or has another type; the quoted text
    // names the field in that error.
    target.video = Utils.findRequiredViewAsType(source, R.id.onBoardingVideo, "field 'video'", VideoView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.onBoardingPager, "field 'pager'", ViewPager.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.onBoardingLoginWithFacebookButton, "field 'loginButton'", LoginButton.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.onBoardingTabLayout, "field 'tabLayout'", TabLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.onBoardingLoadingBg, "field 'frameLayout'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.onBoardingProgressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.onBoardingLoginWithEmailButton, "method 'loginWithEmail'");
    loginWithEmailView = view;
    // The debouncing listener drops clicks that arrive too soon after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginWithEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails fast because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.pager = null;
    target.loginButton = null;
    target.tabLayout = null;
    target.frameLayout = null;
    target.progressBar = null;

    // The listener is removed so the button no longer holds a reference back to the activity.
    loginWithEmailView.setOnClickListener(null);
    loginWithEmailView = null;
  }
}
