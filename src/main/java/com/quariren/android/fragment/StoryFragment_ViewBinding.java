/*
 * Binds StoryFragment to its layout. The constructor looks up each required view by id, casts it,
 * and stores it in the fragment's fields. It attaches debounced click listeners that call
 * onProfileClick from the avatar, add-item and username views. It also attaches touch listeners
 * that forward to onPrevTouch and onNextTouch. The views carrying listeners are kept so unbind can
 * detach them. unbind then nulls every fragment field, and a second call throws.
 */
package com.quariren.android.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;
import com.quariren.android.widget.StoryProgressBar;
import com.quariren.android.widget.story.StoryItemPlaybackView;

public class StoryFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, and a null value means the binding was already cleared.
   */
  private StoryFragment target;

  /**
   * These five views are kept only so unbind can remove their listeners.
   */
  private View avatarView;
  private View addItemView;
  private View userNameView;
  private View prevView;
  private View nextView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public StoryFragment_ViewBinding(final StoryFragment target, View source) {
    this.target = target;

    // The description strings name the field or method in the error raised when a view is missing
    // or has the wrong type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.fragment_story_progressbar, "field 'progressBar'", StoryProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fragment_story_avatar, "field 'imageViewAvatar' and method 'onProfileClick'");
    target.imageViewAvatar = Utils.castView(view, R.id.fragment_story_avatar, "field 'imageViewAvatar'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops a repeat click that arrives right after one already
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_story_add_item, "field 'addItemButton' and method 'onProfileClick'");
    target.addItemButton = view;
    addItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_story_username, "field 'userName' and method 'onProfileClick'");
    target.userName = Utils.castView(view, R.id.fragment_story_username, "field 'userName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick(p0);
      }
    });
    target.timeAgoText = Utils.findRequiredViewAsType(source, R.id.fragment_story_time_ago, "field 'timeAgoText'", TextView.class);
    target.seenByText = Utils.findRequiredViewAsType(source, R.id.fragment_story_seen_by, "field 'seenByText'", TextView.class);
    target.blurredBackground = Utils.findRequiredViewAsType(source, R.id.fragment_story_blurred_background, "field 'blurredBackground'", ImageView.class);
    target.coverBackground = Utils.findRequiredViewAsType(source, R.id.fragment_story_cover_background, "field 'coverBackground'", ImageView.class);
    target.storyItemPlaybackView = Utils.findRequiredViewAsType(source, R.id.fragment_story_item_playback_view, "field 'storyItemPlaybackView'", StoryItemPlaybackView.class);
    target.pendingBackground = Utils.findRequiredView(source, R.id.fragment_story_pending_background, "field 'pendingBackground'");
    target.pendingAnimation = Utils.findRequiredView(source, R.id.fragment_story_pending_animation, "field 'pendingAnimation'");
    target.pendingText = Utils.findRequiredView(source, R.id.fragment_story_pending_text, "field 'pendingText'");
    // The prev and next areas get no field in the fragment, only a touch listener.
    view = Utils.findRequiredView(source, R.id.fragment_story_prev, "method 'onPrevTouch'");
    prevView = view;
    // The fragment's return value is passed through, so its true on ACTION_DOWN keeps the gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onPrevTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_story_next, "method 'onNextTouch'");
    nextView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onNextTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryFragment target = this.target;
    // Unbinding twice is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, which StoryFragment's blurred-cover target
    // checks for.
    target.progressBar = null;
    target.imageViewAvatar = null;
    target.addItemButton = null;
    target.userName = null;
    target.timeAgoText = null;
    target.seenByText = null;
    target.blurredBackground = null;
    target.coverBackground = null;
    target.storyItemPlaybackView = null;
    target.pendingBackground = null;
    target.pendingAnimation = null;
    target.pendingText = null;

    // Listeners are removed so the detached views no longer call back into the fragment.
    avatarView.setOnClickListener(null);
    avatarView = null;
    addItemView.setOnClickListener(null);
    addItemView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    prevView.setOnTouchListener(null);
    prevView = null;
    nextView.setOnTouchListener(null);
    nextView = null;
  }
}
