/*
 * Filters a SearchableListAdapter's items by search text. Android's Filter runs performFiltering
 * on a worker thread and publishResults on the main thread. The first keeps items that implement
 * CharSequenceMatcher and match; the second hands that list to the adapter and refreshes it.
 */
package com.quariren.android.adapter.filter;

import android.text.TextUtils;
import android.widget.Filter;

import com.quariren.android.adapter.SearchableListAdapter;
import com.quariren.android.model.CharSequenceMatcher;

import java.util.ArrayList;
import java.util.List;

public class ItemFilter<T> extends Filter implements ConstraintProvider {
    private final SearchableListAdapter<T> items;
    /**
     * Written from the worker thread and read through getConstraint.
     */
    CharSequence constraint = null;
    private final Object lock = new Object();

    public ItemFilter(SearchableListAdapter<T> items) {
        this.items = items;
    }

    @Override
    public CharSequence getConstraint() {
        return constraint;
    }

    @Override
    protected FilterResults performFiltering(CharSequence s) {
        // Stored before filtering, so getConstraint returns the newest request even while its
        // results are still pending.
        constraint = s;
        FilterResults results = new FilterResults();
        // Null or empty text returns the adapter's full list and count.
        if (TextUtils.isEmpty(s)) {
            results.values = items.getItems();
            results.count = items.countItems();
        } else {
            List<T> filtered;
            synchronized (lock) {
                filtered = new ArrayList<>();
            }
            // When text is present, items that don't implement CharSequenceMatcher are always left
            // out.
            for (T item : items.getItems())
                if (item instanceof CharSequenceMatcher) {
                    CharSequenceMatcher matchable = (CharSequenceMatcher) item;
                    if (matchable.matches(s))
                        filtered.add(item);
                }
            results.values = filtered;
            results.count = filtered.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence s, FilterResults results) {
        // Results that are not a List skip the update, and an exception from setFilteredItems is
        // only printed; either way the adapter is still notified.
        if (results.values instanceof List) {
            List<T> filtered = (List<T>) results.values;
            try {
                items.setFilteredItems(filtered);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        items.notifyDataSetChanged();
    }
}
