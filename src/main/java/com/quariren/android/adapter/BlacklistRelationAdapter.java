/*
 * Shows the signed-in user's blacklist relations in a list adapter and loads the first 100 of them
 * as soon as it is built. The adapter is its own Retrofit callback, and a successful response
 * replaces the held relations. BlacklistFilter narrows the relations by display name into
 * filteredRelations. Once that list is set, getCount, getRelation and getView read it instead of
 * the full list. Every notifyDataSetChanged clears the refreshing flag and passes it to the
 * RefreshHost, so the indicator drops after each response, failure, edit or filter pass.
 */
package com.quariren.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.quariren.android.R;
import com.quariren.android.adapter.filter.ConstraintProvider;
import com.quariren.android.adapter.holder.FriendViewHolder;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.LanguageCodeUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.PagedBlacklistRelations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import retrofit2.Callback;
import retrofit2.Response;

public class BlacklistRelationAdapter extends BaseAdapter implements Filterable, ListAdapter, Callback<PagedBlacklistRelations> {

    private final Context context;
    private List<BlacklistRelation> relations;
    /**
     * Stays null until the filter first publishes. From then on the shown rows come from this
     * list, not from relations.
     */
    private List<BlacklistRelation> filteredRelations;
    private Filter filter;
    private int layoutResId = R.layout.list_item_friend;
    private RefreshHost refreshListener;
    /**
     * Set to true when a load starts, and set back to false by the next notifyDataSetChanged.
     */
    private boolean refreshing = false;

    /**
     * Holds the last successful response body. A null body leaves this field null and keeps the
     * current relations.
     */
    private PagedBlacklistRelations pagedResponse;

    /**
     * Built once from the session graph when the adapter is created; loadRelations uses it for
     * each load.
     */
    private UserRepository2 repository = UserRepository2.Factory.create(UserSession.getGraph());

    public BlacklistRelationAdapter(Context context, RefreshHost refreshListener, Collection<String> userIds) {
        this.context = context;
        this.refreshListener = refreshListener;
        layoutResId = R.layout.list_item_friend;
        // Starts the first load right away, so the refresh host is told it is refreshing before
        // the constructor returns.
        loadRelations();
    }

    @Override
    public void onResponse(retrofit2.Call<PagedBlacklistRelations> call, Response<PagedBlacklistRelations> response) {
        // A non-successful HTTP response shows an error toast and keeps the current list. The
        // notify below still runs, which clears the refreshing flag.
        if (response.isSuccessful()) {
            pagedResponse = response.body();
            if (pagedResponse != null) {
                replaceRelations(pagedResponse.getData());
            }
        } else {
            Toaster.showToast(getContext(), R.string.an_error_occurred, Toast.LENGTH_LONG);
        }
        // This runs on every path, including an error or a null body, so refreshing never stays
        // true after a response.
        notifyDataSetChanged();
    }

    @Override
    public void onFailure(retrofit2.Call<PagedBlacklistRelations> call, Throwable t) {
        Toaster.showToast(getContext(), R.string.app_network_error, Toast.LENGTH_LONG);
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. Otherwise the existing list is cleared and refilled in place,
     * under the same lock that performFiltering holds while it iterates.
     */
    public void replaceRelations(List<BlacklistRelation> relations) {
        if (relations != null) {
            if (this.relations == null) {
                this.relations = new ArrayList<>();
            }
            synchronized (this) {
                this.relations.clear();
                this.relations.addAll(relations);
            }
            notifyDataSetChanged();
        }
    }

    public void removeRelation(BlacklistRelation relation) {
        if (relation != null && relations != null) {
            // Removes the first relation equal to the argument; nothing happens if there is no
            // such relation.
            relations.remove(relation);
            notifyDataSetChanged();
        }
    }

    public void loadRelations() {
        setRefreshing(true);
        // Always asks for the first page, at offset 0 with size 100, for the user id taken from
        // the session graph.
        final Long userId = UserSession.getGraph().getUserId();
        repository.getBlacklistedUsers(userId, 0L, 100L, this);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return getDisplayedRelations() != null ? getDisplayedRelations().size() : 0;
    }

    public List<BlacklistRelation> getDisplayedRelations() {
        // Uses the filtered list once one has been published, and the full relations otherwise.
        return filteredRelations != null ? filteredRelations : getRelations();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BlacklistFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getRelation(position);
    }

    public BlacklistRelation getRelation(int position) {
        // A position past the end returns null. With 3 rows, position 3 gives null, and getView
        // then binds that null.
        return getCount() > 0 && position <= getCount() - 1 ? getDisplayedRelations().get(position) : null;
    }

    /**
     * Creates the list on first use, so callers get an empty list instead of null.
     */
    private List<BlacklistRelation> getRelations() {
        if (relations == null) {
            relations = new ArrayList<>();
        }
        return relations;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BlacklistRelation relation = getRelation(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        // Setup the holder on the view.
        FriendViewHolder holder;

        // The holder is cached on the row under the key_holder tag. A recycled row reuses its
        // holder, and a new row gets one created and stored.
        if (convertView.getTag(R.id.key_holder) instanceof FriendViewHolder) {
            holder = (FriendViewHolder) convertView.getTag(R.id.key_holder);
        } else {
            holder = new FriendViewHolder(convertView);
            convertView.setTag(R.id.key_holder, holder);
        }

        // The ItemClickListener turns clicks inside the row into an item click on the parent list
        // at this position.
        holder.bind(relation, this, parent, new ItemClickListener(position, parent, this));
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // Returns false while a load is running, so the empty view stays hidden during a load. It
        // checks the full relations, not the filtered ones.
        return !isRefreshing() && (getRelations() == null || getRelations().isEmpty());
    }

    @Override
    public void notifyDataSetChanged() {
        // Each refresh of the data also ends the refreshing state and tells the host.
        super.notifyDataSetChanged();
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshListener != null) {
            refreshListener.setRefreshing(this.refreshing);
        }
    }

    /**
     * Keeps the last constraint so that callers using ConstraintProvider can highlight the
     * matching text.
     */
    public class BlacklistFilter extends Filter implements ConstraintProvider {

        CharSequence constraint = null;

        @Override
        public CharSequence getConstraint() {
            return constraint;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs performFiltering on a worker thread. The constraint is stored before
            // matching so getConstraint reports it.
            this.constraint = constraint;
            FilterResults results = new FilterResults();
            Locale locale = LanguageCodeUtils.getCurrentLocale();
            // No constraint, we just return the entire list
            if (TextUtils.isEmpty(constraint)) {
                // An empty constraint publishes the live relations list itself, so the displayed
                // list and relations are then the same object.
                results.values = getRelations();
                results.count = getRelations().size();
            } else {
                // Filter the elements
                List<BlacklistRelation> filtered = new ArrayList<>();
                synchronized (BlacklistRelationAdapter.this) {
                    for (BlacklistRelation relation : getRelations()) {
                        // Matches a case-insensitive substring in the current locale. The text
                        // "ann" matches the name "Joanna".
                        if (relation.getUser().getDisplayName().toLowerCase(locale).contains(constraint.toString().toLowerCase(locale))) {
                            filtered.add(relation);
                        }
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values instanceof List) {
                @SuppressWarnings("unchecked")
                List<BlacklistRelation> filtered = (List<BlacklistRelation>) results.values;
                try {
                    // publishResults runs on the UI thread, so the shown list is swapped there and
                    // then redrawn by the notify below.
                    filteredRelations = filtered;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }

    }
}
