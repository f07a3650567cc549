package com.quariren.android.adapter;

/**
 * Defines a reloading consumer.
 * <p>
 * Allows any component to request a reload of this component.
 *
 */
public interface Reloadable {
    /**
     * Asks the component to fetch its data again.
     */
    void reload();
}
