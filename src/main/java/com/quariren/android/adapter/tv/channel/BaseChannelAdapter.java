/*
 * Holds a channel list for a RecyclerView and tracks which channels are selected, with the
 * selection rule picked by an integer mode. Items enter through bind, which passes the channel to
 * the master callback and to weakly held extra callbacks, then runs select. select updates the
 * selected list, redraws every row and pushes either clear() or the full selection to the same
 * callbacks. onBindViewHolder gives each holder its item and selected flag.
 */
package com.quariren.android.adapter.tv.channel;

import android.support.v7.widget.RecyclerView;

import com.quariren.android.adapter.Binder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Adapter for populating channel list.
 *
 * @param <T1> Channel type.
 * @param <T2> Either ChannelViewHolderForTvNow or ChannelViewHolderForRecorder
 */
abstract class BaseChannelAdapter<T1, T2 extends Binder.BindingViewHolder<T1>>
        extends RecyclerView.Adapter
        implements Binder<T1> {

    private final Binder.ItemCallback<T1> listener;

    private final List<T1> items;
    private final List<T1> selectedItems = new ArrayList<>();

    /**
     * Weak references let registered callbacks be garbage collected; entries whose target is gone
     * are skipped wherever this list is walked.
     */
    private final List<WeakReference<Binder.ItemCallback<T1>>> listenerRefs = new ArrayList<>();

    private int selectionMode;

    BaseChannelAdapter(List<T1> channels, Binder.ItemCallback<T1> callback, final int mode) {
        this.listener = callback;
        // The caller's list is kept by reference, so later changes to it show up in getItemCount
        // and canSelect; null becomes an empty list, giving a count of 0.
        this.items = channels != null ? channels : new ArrayList<>();
        this.selectionMode = mode;
    }

    public void select(T1 channel) {
        // 1: single selection that can be cleared, 2 and 3: toggled multiple selection,
        // 4: single selection that stays selected, anything else: no selection
        switch (selectionMode) {
            case 1:
                if (selectedItems.contains(channel)) {
                    selectedItems.clear();
                } else {
                    selectedItems.clear();
                    if (canSelect(channel)) {
                        selectedItems.add(channel);
                    }
                }
                // Example with selection [A]: select(A) empties it, select(B) leaves [B], and a B
                // missing from items leaves it empty.
                notifyDataSetChanged();
                notifySelectionChanged();
                break;

            case 2:
            case 3:
                if (selectedItems.contains(channel)) {
                    selectedItems.remove(channel);
                } else {
                    if (canSelect(channel)) {
                        selectedItems.add(channel);
                    }
                }
                notifyDataSetChanged();
                notifySelectionChanged();
                break;

            case 4:
                if (!selectedItems.contains(channel)) {
                    // if channel not selected, remove all previously selected
                    // and then select current channel
                    selectedItems.clear();
                    if (canSelect(channel)) {
                        selectedItems.add(channel);
                    }
                }
                // Rows are redrawn and callbacks notified even when selecting an already selected
                // channel leaves the selection unchanged.
                notifyDataSetChanged();
                notifySelectionChanged();
                break;

            default:
                // do nothing
                break;
        }
    }

    /**
     * Notifies a selection change on the master {@link ItemCallback} and on all
     * active {@link #listenerRefs}.
     */
    private void notifySelectionChanged() {
        if (getSelectedItems().isEmpty()) {
            if (listener != null) {
                listener.clear();
            }
            for (WeakReference<Binder.ItemCallback<T1>> callback : listenerRefs) {
                Binder.ItemCallback<T1> item = callback != null ? callback.get() : null;
                if (item != null) {
                    item.clear();
                }
            }
        } else {
            if (listener != null) {
                // The whole current selection is passed each time, not just the change, and it is
                // the live internal list.
                listener.addAll(getSelectedItems());
            }
            for (WeakReference<Binder.ItemCallback<T1>> callback : listenerRefs) {
                Binder.ItemCallback<T1> item = callback != null ? callback.get() : null;
                if (item != null) {
                    item.addAll(getSelectedItems());
                }
            }
        }
    }

    public boolean isSelected(int pos) {
        // Mode 0 reports nothing as selected; a position outside items makes List.get throw
        // IndexOutOfBoundsException.
        return selectionMode != 0
                && items.get(pos) != null
                && selectedItems.contains(items.get(pos));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void addSelected(List<T1> selected) {
        // Adds items without redrawing or notifying callbacks, and without going through the mode
        // rules in select.
        if (selectionMode != 0) {
            for (T1 item : selected) {
                if (canSelect(item)) {
                    selectedItems.add(item);
                }
            }
        }
    }

    public boolean canSelect(T1 item) {
        // Membership uses equals, so an item counts as selectable only while an equal one is in
        // items.
        return items.contains(item);
    }

    @javax.annotation.Nonnull
    public List<T1> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void bind(T1 item) {
        if (listener != null) {
            listener.bind(item);
        }

        for (WeakReference<Binder.ItemCallback<T1>> callback : listenerRefs) {
            Binder.ItemCallback<T1> refCallback = callback != null ? callback.get() : null;
            if (refCallback != null) {
                refCallback.bind(item);
            }
        }

        // Callbacks get the item before select runs, so during bind they still see the selection
        // from before this change.
        select(item);
    }

    public void bindHolder(T2 holder, int position) {
        // Both the item and its selected flag are read at holder.getAdapterPosition(); the
        // position argument is not used.
        holder.bindItem(items.get(holder.getAdapterPosition()), isSelected(holder.getAdapterPosition()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The shown subclasses build their T2 holder type in onCreateViewHolder, so the cast
        // matches the holders this adapter creates.
        bindHolder((T2) holder, position);
    }

    public void removeListener(Binder.ItemCallback<T1> itemCallback) {
        for (ListIterator<WeakReference<Binder.ItemCallback<T1>>> it = listenerRefs.listIterator(); it.hasNext(); ) {
            Binder.ItemCallback<T1> callback = it.next().get();
            // Matches by equals and removes every matching entry through the iterator, which
            // avoids ConcurrentModificationException.
            if (itemCallback.equals(callback)) {
                it.remove();
            }
        }
    }

    public void addListener(Binder.ItemCallback<T1> itemCallback) {
        // add only if not already registered
        for (WeakReference<Binder.ItemCallback<T1>> callback : listenerRefs) {
            Binder.ItemCallback<T1> refCallback = callback != null ? callback.get() : null;
            // Duplicates are checked by identity, unlike the equals test in removeListener.
            if (refCallback == itemCallback) {
                return;
            }
        }

        listenerRefs.add(new WeakReference<Binder.ItemCallback<T1>>(itemCallback));
    }
}
