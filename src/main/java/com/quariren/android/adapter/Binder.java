package com.quariren.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import java.util.List;

public interface Binder<T> {
    /**
     * Binds the specified item to the component.
     */
    void bind(T item);

    /**
     * A {@link android.support.v7.widget.RecyclerView.ViewHolder} that
     * binds an object through {@link #bindItem(Object, boolean)}.
     *
     * @param <T> The type of the object to bind.
     */
    public static abstract class BindingViewHolder<T> extends RecyclerView.ViewHolder {

        public final Binder<T> binder;
        public T item;

        public BindingViewHolder(View itemView, Binder<T> binder) {
            super(itemView);
            // ButterKnife binds the subclass's annotated fields to views inside itemView.
            ButterKnife.bind(this, itemView);
            this.binder = binder;
        }

        /**
         * Subclasses bind the item here. viewRecycled is passed by the caller.
         */
        public abstract void bindItem(T item, boolean viewRecycled);
    }

    /**
     * Callback receiving items of type {@literal <T>}.
     *
     */
    interface ItemCallback<T> {

        void clear();

        /**
         * Binds the content of the binder to an item of type {@literal <T>}.
         */
        void bind(T item);

        void addAll(List<T> list);
    }
}
