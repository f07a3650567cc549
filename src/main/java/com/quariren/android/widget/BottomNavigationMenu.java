package com.quariren.android.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom bar whose child views are the items. The tapped item becomes the selected one and its
 * id goes to the listener; the first item starts selected.
 */
public class BottomNavigationMenu extends LinearLayout {

    public interface NavigationItemListener {
        void onNavigationItemSelected(int itemId);
    }

    private NavigationItemListener listener;
    private View selected;

    public BottomNavigationMenu(Context context) {
        super(context);
    }

    public BottomNavigationMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this::onItemClick);
        }
        if (getChildCount() > 0) {
            select(getChildAt(0));
        }
    }

    public void setNavigationItemSelectedListener(NavigationItemListener listener) {
        this.listener = listener;
    }

    public void selectItem(int index) {
        select(getChildAt(index));
    }

    private void onItemClick(View item) {
        // A tap on the item already shown changes nothing.
        if (item == selected) {
            return;
        }
        select(item);
        if (listener != null) {
            listener.onNavigationItemSelected(item.getId());
        }
    }

    private void select(View item) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == item);
        }
        selected = item;
    }
}
