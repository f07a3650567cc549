/*
 * Turns a CoordinatorLayout into a floating action menu. After inflation it finds the main button
 * and the overlay by id, makes every menu item child clickable, and hides all other children
 * except the main button. Clicking the main button runs open(), which rotates the button (or hides
 * it when animation is off) and shows every other child. Clicking the overlay or an item runs
 * close(), which hides them and restores the main button. Visibility changes go through
 * MenuAnimationHelper, and state changes go to one optional OnMenuStateChangedListener. mainFab
 * and overlay are assigned only in initViews, so open, close and isOverlayVisible need
 * onFinishInflate to have run outside edit mode first.
 */
package com.quariren.android.widget.fam;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;

import com.quariren.android.R;
import com.quariren.android.widget.fam.MenuAnimationHelper.OnMenuStateChangedListener;

/**
 * Children other than the views with ids fam_fab_open and fab_menu_overlay are menu items if they
 * are FloatingActionButtons or anchored to one. Clicking mainFab calls open(), which shows them.
 * Clicking the overlay or an item calls close(), which hides them.
 */
public class FloatingActionMenu extends CoordinatorLayout implements View.OnClickListener {

    private FloatingActionButton mainFab;
    /**
     * Item whose click started the current close. hideItems leaves it out of the bulk hide and
     * hides it last through selectedFabHiddenListener, which reports it and resets this field to
     * null.
     */
    private FloatingActionButton selectedFab;
    private View overlay;

    /**
     * When false, open and close hide and show mainFab instead of rotating it, and the items
     * appear with no 1000 ms delay.
     */
    private boolean animated = true;

    private OnMenuStateChangedListener listener;

    public OnMenuStateChangedListener getFloatingMenuListener() {
        return listener;
    }

    public void setFloatingMenuListener(OnMenuStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Turns mainFab visibility callbacks into menu events: onHidden means the menu opened and
     * onShown means it closed. open and resetRotationRunnable also call it directly when mainFab
     * only rotates, so the events fire even though mainFab never hides.
     */
    private FloatingActionButton.OnVisibilityChangedListener openVisibilityListener =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    if (listener != null)
                        listener.onMenuOpened(FloatingActionMenu.this);
                }

                @Override
                public void onShown(FloatingActionButton fab) {
                    if (listener != null) listener.onMenuClosed(FloatingActionMenu.this);
                }
            };

    /**
     * Maps mainFab hiding and showing to onMenuHidden and onMenuShown rather than to the open and
     * close events.
     */
    private FloatingActionButton.OnVisibilityChangedListener closeVisibilityListener =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    if (listener != null) listener.onMenuHidden(FloatingActionMenu.this);
                }

                @Override
                public void onShown(FloatingActionButton fab) {
                    if (listener != null) listener.onMenuShown(FloatingActionMenu.this);
                }
            };

    /**
     * open posts this with a 1000 ms delay so the items appear after the rotation has begun.
     */
    private Runnable showItemsRunnable = new Runnable() {
        @Override
        public void run() {
            showItems();
        }
    };

    /**
     * Reports onMenuClosed as soon as the rotation back to 0 starts, not when it ends.
     */
    private Runnable resetRotationRunnable = new Runnable() {
        @Override
        public void run() {
            mainFab.animate().rotation(0);
            openVisibilityListener.onShown(mainFab);
        }

    };

    private Runnable closeMenuRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    /**
     * Runs once the clicked item has finished hiding, so onMenuItemClicked arrives after the menu
     * has visually closed. Clearing selectedFab lets the next close hide every item the normal
     * way.
     */
    private FloatingActionButton.OnVisibilityChangedListener selectedFabHiddenListener =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fam) {
                    if (listener != null) listener.onMenuItemClicked(FloatingActionMenu.this, fam);

                    selectedFab = null;
                }
            };


    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This check runs before the edit-mode return, so a layout that lacks either id also fails
        // to inflate in the layout preview.
        if (this.findViewById(R.id.fam_fab_open) == null
                || this.findViewById(R.id.fab_menu_overlay) == null) {
            throw new InflateException(
                    "fab_menu_open and fab_menu_overlay ids are required");
        }

        // leave the views untouched in edit mode
        if (this.isInEditMode()) return;

        initViews();
    }

    private void initViews() {
        // The cast throws ClassCastException if the fam_fab_open view is not a
        // FloatingActionButton.
        mainFab = (FloatingActionButton) findViewById(R.id.fam_fab_open);
        if (mainFab != null) {
            mainFab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open();
                }
            });

            mainFab.show();
        }

        overlay = findViewById(R.id.fab_menu_overlay);
        if (overlay != null) {
            overlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            // The overlay starts hidden; hideView does nothing if it is already not VISIBLE.
            hideView(overlay);
        }

        // make sure all the buttons are clickable
        for (int i = 0; i < getChildCount(); i++) {
            if (MenuAnimationHelper.isMenuItem(this, getChildAt(i))) {
                getChildAt(i).setOnClickListener(this);
            }
        }

        // Second pass that sets the starting visibility: menu items are hidden with animation,
        // other children apart from mainFab and the overlay are set GONE at once, and mainFab and
        // the overlay keep the state set above.
        for (int i = 0; i < getChildCount(); i++) {
            if (MenuAnimationHelper.isMenuItem(this, getChildAt(i))) {
                if (getChildAt(i) instanceof FloatingActionButton) {
                    ((FloatingActionButton) getChildAt(i)).hide();
                } else {
                    hideView(getChildAt(i));
                }
            } else if (MenuAnimationHelper.isNonMenuItem(this, getChildAt(i))) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Throws NullPointerException before initViews has run, because overlay is assigned only
     * there.
     */
    public boolean isOverlayVisible() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void onClick(View v) {
        // A FAB becomes selectedFab directly. A label or other view anchored to a FAB selects that
        // FAB, so the whole item hides through selectedFabHiddenListener. Any other view leaves
        // selectedFab unchanged.
        if (v instanceof FloatingActionButton) {
            selectedFab = (FloatingActionButton) v;
        } else if (MenuAnimationHelper.getAnchorView(this, v) instanceof FloatingActionButton) {
            selectedFab = (FloatingActionButton) MenuAnimationHelper.getAnchorView(this, v);
        }

        // Posting puts close off until after this click handler has returned.
        post(closeMenuRunnable);
    }

    /**
     * Without animation, open has hidden mainFab, so showing it with openVisibilityListener
     * reports onMenuClosed once it appears. With animation it is rotated back instead.
     */
    public void close() {
        hideItems();

        if (animated) {
            mainFab.post(resetRotationRunnable);
        } else {
            mainFab.show(openVisibilityListener);
        }
    }

    public void open() {
        // The 45 degree turn starts now and the items appear 1000 ms later, but onMenuOpened is
        // reported immediately.
        if (animated) {
            mainFab.animate().rotation(45);

            // Delay performing items animation.
            mainFab.postDelayed(showItemsRunnable, 1000);
            openVisibilityListener.onHidden(mainFab);
        } else {
            // Without animation mainFab hides instead of rotating, and onMenuOpened waits until it
            // has finished hiding.
            mainFab.hide(openVisibilityListener);
            showItems();
        }
    }

    /**
     * Shows every child except mainFab, including the overlay and any non-item children that
     * initViews set GONE. FABs use their own show animation; other views go through showView.
     */
    private void showItems() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mainFab) {
                if (getChildAt(i) instanceof FloatingActionButton) {
                    ((FloatingActionButton) getChildAt(i)).show();
                } else {
                    showView(getChildAt(i));
                }
            }
        }
    }

    /**
     * Hides every child except mainFab and selectedFab, then hides selectedFab last with a
     * listener so its click is reported once it has gone.
     */
    private void hideItems() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mainFab
                    && getChildAt(i) != null
                    && getChildAt(i) != selectedFab) {

                if (getChildAt(i) instanceof FloatingActionButton) {
                    ((FloatingActionButton) getChildAt(i)).hide();
                } else {
                    hideView(getChildAt(i));
                }
            }
        }

        if (selectedFab != null) {
            selectedFab.hide(selectedFabHiddenListener);
        }
    }

    private void showView(View view) {
        // A view still fading out is also VISIBLE, so it is skipped here and goes on hiding.
        if(view.getVisibility() == View.VISIBLE) return;

        MenuAnimationHelper.animateShow(view);
    }

    private void hideView(View view) {
        // Views that are already INVISIBLE or GONE are left alone.
        if(view.getVisibility() != View.VISIBLE) return;

        MenuAnimationHelper.animateHide(view);
    }

}
