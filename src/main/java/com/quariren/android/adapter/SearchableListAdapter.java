/*
 * Base for filterable list adapters. Subclasses supply fetchData, loadMore, reload and the views,
 * and fill the package-visible items. The shown list is filteredItems when that is set and items
 * otherwise. getFilter lazily builds an ItemFilter on this adapter. highlight bolds each
 * case-insensitive occurrence of the filter's constraint.
 */
package com.quariren.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListAdapter;

import com.quariren.android.adapter.filter.ConstraintProvider;
import com.quariren.android.adapter.filter.ItemFilter;
import com.quariren.android.utils.LanguageCodeUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class SearchableListAdapter<T> extends BaseAdapter
        implements ListAdapter, SearchableAdapter, LoadMoreListener<T>, Reloadable {
    /**
     * Null until a subclass fills it. getItems then substitutes an empty list.
     */
    List<T> items;
    Context context;
    private List<T> filteredItems;
    private Filter filter;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean loading = false;
    private boolean emptyStateEnabled = false;

    public SearchableListAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        if (items != null) {
            return items;
        }
        // The fallback list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEmptyStateEnabled() {
        return emptyStateEnabled;
    }

    public void setEmptyStateEnabled(boolean emptyStateEnabled) {
        this.emptyStateEnabled = emptyStateEnabled;
    }

    /**
     * Counts the unfiltered items, unlike getCount.
     */
    public int countItems() {
        return getItems() != null ? getItems().size() : 0;
    }

    abstract public void fetchData();

    public List<T> getDisplayedItems() {
        return (getFilteredItems() != null) ? getFilteredItems() : getItems();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter<>(this);
        }
        return filter;
    }

    private List<T> getFilteredItems() {
        return filteredItems;
    }

    /**
     * Passing null makes getDisplayedItems show the full items list again.
     */
    public void setFilteredItems(List<T> filteredItems) {
        this.filteredItems = filteredItems;
    }

    @Override
    public int getCount() {
        return (getDisplayedItems() != null) ? getDisplayedItems().size() : 0;
    }

    public CharSequence highlight(CharSequence textToHighlight, Filter filter) {

        // A filter without a constraint, or one that is not a ConstraintProvider, leaves the text
        // unchanged.
        if (filter != null && (filter instanceof ConstraintProvider)) {
            CharSequence constraint = ((ConstraintProvider) filter).getConstraint();
            if (TextUtils.isEmpty(constraint)) {
                return textToHighlight;
            }

            Locale locale = LanguageCodeUtils.getCurrentLocale();
            // The match is checked first, so the indexOf in highlightFrom finds an occurrence on
            // the first call.
            boolean contains = textToHighlight.toString().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale));
            if (contains) {
                return this.highlightFrom(textToHighlight, constraint, 0);
            }
        }

        return textToHighlight;
    }

    private CharSequence highlightFrom(CharSequence textToHighlight, CharSequence constraint, int from) {

        Locale locale = LanguageCodeUtils.getCurrentLocale();
        // Searches the lowercased text starting at from, so each recursive call resumes after the
        // previous span.
        int contrstaintStart = TextUtils.indexOf(textToHighlight.toString().toLowerCase(locale), constraint.toString().toLowerCase(locale), from);
        int constraintEnd = contrstaintStart + constraint.length();

        StyleSpan span = new StyleSpan(Typeface.BOLD);
        SpannableString ss = new SpannableString(textToHighlight);
        // make the text bold
        ss.setSpan(span, contrstaintStart, constraintEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The repeat check is case-sensitive. For "Anan" with "an", the first pass bolds 0 to 2,
        // the rest "an" matches, and the next pass bolds 2 to 4. The SpannableString copy keeps
        // the earlier span.
        boolean contains = ss.toString().substring(constraintEnd).contains(constraint);
        if (contains) {
            return this.highlightFrom(ss, constraint, constraintEnd);
        }

        return ss;
    }

    @Override
    public boolean isEmpty() {
        // Returns false whenever empty state is enabled. Otherwise it is true only when there are
        // no unfiltered items.
        return !isEmptyStateEnabled() && (getItems() == null || getItems().isEmpty());
    }
}
