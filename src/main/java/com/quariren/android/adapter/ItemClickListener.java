/*
 * Reports a click on a view inside a row as an item click on the enclosing AbsListView. The
 * container and adapter are held through weak references, so a listener left on a view does not
 * keep them alive.
 */
package com.quariren.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * Forwards a click on a view to the containing list
 * as an item click.
 *
 */
public class ItemClickListener implements View.OnClickListener {

    private final int position;

    /**
     * Weak references mean either object may be gone by click time, and the click is then dropped.
     */
    private final WeakReference<ViewGroup> groupRef;

    private final WeakReference<Adapter> adapterRef;

    public ItemClickListener(int position, @Nonnull ViewGroup container, @Nonnull Adapter adapter) {
        groupRef = new WeakReference<>(container);
        adapterRef = new WeakReference<>(adapter);
        this.position = position;
    }

    @Override
    public void onClick(@Nonnull View v) {
        Adapter adapter = adapterRef.get();
        ViewGroup container = groupRef.get();
        // A container that is not an AbsListView gets no item click.
        AbsListView listView = (container instanceof AbsListView) ? (AbsListView) container : null;

        if (adapter != null && listView != null) {
            // The item id comes from the adapter. In BlacklistRelationAdapter that id equals the
            // position.
            listView.performItemClick(v, position, adapter.getItemId(position));
        }
    }
}
