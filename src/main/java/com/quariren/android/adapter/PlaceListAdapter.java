/*
 * A list adapter of places with alphabetical fast-scroll sections and optional per-row checkboxes.
 * search runs a Facebook place search on an io thread, observes it on the main thread, and passes
 * the raw response to setQuery. setQuery parses that response into places and calls
 * notifyDataSetChanged, whose override rebuilds the section index from each place's initial and
 * then stops the host's refresh spinner that search started. An error response empties the list.
 * Each row shows an avatar and a name, plus a checkbox ticked for matching ids when a selection
 * matcher exists.
 */
package com.quariren.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.GraphResponse;
import com.quariren.android.R;
import com.quariren.android.adapter.matcher.Matcher;
import com.quariren.android.adapter.matcher.MatcherFactory;
import com.quariren.android.avatar.AvatarBuilder;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.model.places.Place;
import com.quariren.android.rx.Disposables;
import com.quariren.android.rx.SilentSingleObserver;
import com.quariren.android.utils.LanguageCodeUtils;
import com.quariren.android.utils.LocationUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlaceListAdapter extends BaseAdapter
        implements ListAdapter, SectionIndexer {
    private final Context context;
    private final int selectionMode;
    /**
     * Built by MatcherFactory from the selection mode, with a null collection when the public
     * constructor is used. When it is null, rows hide their checkbox.
     */
    private final Matcher selection;
    private List<Place> places;
    /**
     * Holds whatever string was passed to setQuery. When it comes from search, that is the raw
     * response body rather than the typed search text.
     */
    private String query;
    /**
     * Sections are ordered by their first position and replaced on every notifyDataSetChanged.
     */
    private SectionList sections = new SectionList();
    private RefreshHost host;

    private PlaceListAdapter(Context context,
                             RefreshHost host,
                             int selectionMode,
                             Collection<String> selection) {
        this.context = context;
        this.selectionMode = selectionMode;
        this.host = host;
        this.selection = MatcherFactory.create(selectionMode, selection);
        // Runs the override below while places is still null, so the section list starts empty.
        // host is assigned before this call, so setRefreshing can already post to it.
        this.notifyDataSetChanged();
    }

    public PlaceListAdapter(Context context,
                            RefreshHost host,
                            int selectionMode) {
        this(context, host, selectionMode, null);
    }

    public String getQuery() {
        return query;
    }

    public PlaceListAdapter setQuery(String query) {
        this.query = query;
        // An empty or null query clears the list without parsing.
        if (TextUtils.isEmpty(this.query)) {
            this.places = Collections.emptyList();
        } else {
            this.places = FacebookManager.parsePlaces(query);
        }
        notifyDataSetChanged();
        return this;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return places != null ? places.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPlace(position);
    }

    public Place getPlace(int pos) {
        // For example, with 3 places, pos 2 returns the last place and pos 3 returns null.
        return getCount() > 0 && pos <= getCount() - 1 ? places.get(pos) : null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Clamps sectionIndex into 0 to size-1. With 4 sections, index 9 gives 3 and -2 gives 0.
        // With no sections, pos is 0, the length check fails, and position 0 is returned.
        final int index = Math.min(sectionIndex, sections.size() - 1);
        final int pos = Math.max(0, index);

        SectionItem si = null;
        if (getSections().length > pos) {
            si = (SectionItem) getSections()[pos];
        }
        return si != null ? si.getPosition() : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // findSection gives the last section starting at or before position. For example, with
        // sections A@0, B@5 and C@9, position 7 gives B, which is index 1.
        final SectionItem si = findSection(position);
        return (si != null) ? Math.max(0, Math.min(sections.indexOf(si), sections.size() - 1)) : 0;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private SectionItem findSection(int position) {
        SectionItem bestPick = null;
        // Scans every section and keeps the last one whose start is at or before position. Because
        // sections are added in increasing position order, that is the closest preceding start.
        // getSections builds a new array on each call.
        for (int i = 0; i < getSections().length; i++) {
            if (((SectionItem) getSections()[i]).getPosition() <= position) {
                bestPick = (SectionItem) getSections()[i];
            }
        }
        return bestPick;
    }

    private List<Place> placesOrEmpty() {
        return places != null ? places : new ArrayList<Place>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = getPlace(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_1_singlechoice, parent, false);
        }

        // Reuses the holder stored in the row's tag; a new PlaceViewHolder binds the views and
        // stores itself as that tag.
        PlaceViewHolder holder = row.getTag() instanceof PlaceViewHolder
                ? (PlaceViewHolder) row.getTag() : new PlaceViewHolder(row);
        final String picUrl = place.getSafeId();
        // Reload the icon only when the row shows a different picture
        if (holder.icon != null
                && (holder.icon.getTag() == null
                || !holder.icon.getTag().toString().equalsIgnoreCase(picUrl))) {
            new AvatarBuilder(getContext())
                    .setSeedAndName(place.getId(), place.getName())
                    .setUrl(picUrl)
                    .setSize(R.dimen.avatar_small_width_height)
                    .loadIntoView(holder.icon);
            // Recording the id after starting the load lets later binds of the same place skip
            // reloading the avatar.
            holder.icon.setTag(picUrl);
        }
        if (holder.checkBox != null) {
            if (selection != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Ticked when the matcher accepts this place's id, so recycled rows always reflect
                // the current selection.
                holder.checkBox.setChecked(selection.matches(place.getId()));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

        }

        holder.text1.setText(place.getName());
        return row;
    }

    @Override
    public boolean isEmpty() {
        // placesOrEmpty never returns null, so this is true exactly when places is null or empty.
        return placesOrEmpty() != null && placesOrEmpty().isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sections are rebuilt before observers are told, so a list calling getSections during the
        // refresh sees the new index.
        rebuildSections();

        super.notifyDataSetChanged();

        // Every data change, including the one made in the constructor, hides the host's refresh
        // indicator.
        setRefreshing(false);
    }

    private void rebuildSections() {
        sections = new SectionList();
        if (places != null && places.size() > 0) {
            Place[] ps = new Place[places.size()];
            ps = places.toArray(ps);
            for (int i = 0; i < ps.length; i++) {
                final String initial = ps[i].getInitial();
                // Only the first place with each initial, compared case-insensitively, creates a
                // section, placed at that place's index. Places with a null initial get none. For
                // example, initials a, a, B, b, c give sections A@0, B@2 and C@4.
                if (!sections.containsLabel(initial) && initial != null) {
                    Locale locale = LanguageCodeUtils.getCurrentLocale();
                    sections.add(new SectionItem(initial.toUpperCase(locale), i));
                }
            }
        }
    }

    void setRefreshing(final boolean isRefreshing) {
        if (host != null && host.getSwipeRefreshLayout() != null) {
            // Posted to the layout's queue rather than set directly. host and its layout are
            // checked again when the runnable runs.
            host.getSwipeRefreshLayout().post(new Runnable() {
                @Override
                public void run() {
                    if (host != null && host.getSwipeRefreshLayout() != null) {
                        host.getSwipeRefreshLayout().setRefreshing(isRefreshing);
                    }
                }
            });
        }
    }

    public void search(String query) {
        FacebookManager.getInstance().searchPlaces(
                LocationUtils.getLastKnownLocation(getContext()),
                query
        )
                .subscribeOn(subscribeScheduler())
                .observeOn(observeScheduler())
                .subscribe(createObserver());
        // The spinner starts after subscribing, and the success path stops it through
        // notifyDataSetChanged.
        setRefreshing(true);
    }

    private io.reactivex.SingleObserver<? super GraphResponse> createObserver() {
        return new SilentSingleObserver<GraphResponse>() {
            @Override
            public void onSuccess(GraphResponse response) {

                // On an error response, setQuery("") empties the list instead of parsing the
                // response.
                if (response.getError() != null) {
                    setQuery("");
                } else {
                    setQuery(response.getRawResponse());
                }
                notifyDataSetChanged();
                // Disposes this observer once its single result has been handled.
                Disposables.dispose(this);
            }
        };
    }

    private io.reactivex.Scheduler observeScheduler() {
        return AndroidSchedulers.mainThread();
    }

    private io.reactivex.Scheduler subscribeScheduler() {
        return Schedulers.io();
    }

    public boolean hasQuery() {
        return !TextUtils.isEmpty(query);
    }

    public static class SectionList extends java.util.ArrayList<SectionItem> {

        public boolean containsLabel(String label) {
            for (int i = 0; i < size(); i++) {
                // Compared case-insensitively; a null label never matches, so it returns false.
                if (get(i).getLabel().equalsIgnoreCase(label)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * label is the upper-cased initial, and position is the adapter index of the first place with
     * that initial.
     */
    public static class SectionItem {
        String label;
        int position;

        SectionItem(String label, int position) {
            this.label = label;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            // Returning the label lets the fast-scroll overlay show the section objects as their
            // letters.
            return getLabel();
        }
    }

    /**
     * Its fields are filled by the generated binding when ButterKnife.bind runs. The holder stores
     * itself as the row's tag so getView can reuse it.
     */
    static class PlaceViewHolder {
        @BindView(android.R.id.text1)
        TextView text1;

        @BindView(android.R.id.icon)
        ImageView icon;

        @BindView(android.R.id.checkbox)
        CheckBox checkBox;

        PlaceViewHolder(View view) {
            ButterKnife.bind(this, view);
            view.setTag(this);
        }
    }
}
