package com.quariren.android.adapter;

import android.widget.Filterable;

/**
 * Base interface for searchable adapters.
 */
public interface SearchableAdapter extends Filterable {
}
