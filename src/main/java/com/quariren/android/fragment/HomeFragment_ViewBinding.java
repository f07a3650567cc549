/*
 * Connects HomeFragment's pager and tab strip to views found by id, and routes clicks on the
 * search and language-filter views to onHomeClick and onFilterLanguageClick through debouncing
 * listeners, which drop rapid repeated clicks. The constructor fails if a required view is missing
 * or has the wrong type. The clickable views are kept in fields so that unbind can detach their
 * listeners. unbind may run only once and throws on a second call.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View homeSearchView;

  private View filterLanguageView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // HomeFragment's onViewCreated uses these two fields right after binding, so they must be set
    // here.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.homeViewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.homeTab, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.homeSearch, "method 'onHomeClick'");
    homeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.homeFilterLanguage, "method 'onFilterLanguageClick'");
    filterLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFilterLanguageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;

    // Detaching the listeners drops their reference to the fragment, so the views no longer call
    // into it.
    homeSearchView.setOnClickListener(null);
    homeSearchView = null;
    filterLanguageView.setOnClickListener(null);
    filterLanguageView = null;
  }
}
