/*
 * Lists the users held by the BaseUserListManager a subclass returns from getDataSource, each as a
 * TopUserViewHolder typed live or not live, or a single placeholder once loading ends with no
 * users. The constructor registers the adapter as the manager's listener and asks for a refresh; a
 * swipe on the SwipeRefreshLayout shows the spinner and resets the manager. The manager then
 * reports back through onLoadStarted, which jumps to the top, and onDataChanged, which rebinds
 * every row and hides the spinner.
 */
package com.quariren.android.adapter.tv;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.adapter.holder.TopUserViewHolder;
import com.quariren.android.user.list.BaseUserListManager;
import com.quariren.android.model.empty.TopTvEmptyState;
import com.quariren.android.utils.ItemTypes;
import com.quariren.sdk.model.User;

/**
 * Base class for top users list adapters
 */
public abstract class AbsTvTopRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeRefreshLayout.OnRefreshListener, BaseUserListManager.Listener {
    private Activity activity;

    private View.OnClickListener clickListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Passed into the empty state whenever the placeholder is bound.
     */
    private final boolean showIcon;

    private boolean compactLayout;

    public AbsTvTopRecycleAdapter(Activity activity, RecyclerView recyclerView,
                                  SwipeRefreshLayout refreshLayout,
                                  View.OnClickListener clickListener,
                                  boolean compactLayout, boolean atNow) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.clickListener = clickListener;
        showIcon = atNow;
        this.compactLayout = compactLayout;
        setHasStableIds(true);
        // getDataSource is called before subclass fields are assigned, so implementations must not
        // rely on instance state; the listener is set before refresh so its results reach this
        // adapter.
        getDataSource().setListener(this);
        getDataSource().refresh();
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // A user's hashCode serves as its stable id; a position with no user gets 0.
        return item != null ? item.hashCode() : 0L;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        ViewType type = ViewType.fromOrdinal(viewType);

        // getItemViewType only yields USER_TOP, USER_TOP_LIVE or TEEVY_PLACEHOLDER, so every type
        // it produces is covered; any other ordinal leaves the holder null.
        switch (type) {
            case USER_TOP_LIVE:
            case USER_TOP:
                 // compactLayout selects the horizontal item layout instead of the default one.
                 View view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                compactLayout ? TopUserViewHolder.getHorizontalLayoutId() : TopUserViewHolder.getLayoutId(),
                                parent,
                                false);
                 holder = new TopUserViewHolder(view);
                break;
            case TEEVY_PLACEHOLDER:
                View placeholderView = LayoutInflater.from(parent.getContext())
                        .inflate(NoContentViewHolder.getLayoutRes(), parent,
                                false);
                holder = new NoContentViewHolder(placeholderView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = ViewType.fromOrdinal(getItemViewType(position));

        switch (type) {
            case USER_TOP_LIVE:
            case USER_TOP:
                User user = (User) getItem(position);
                // The row position is passed to the holder together with the user.
                TopUserViewHolder.bindTopUser(activity, (TopUserViewHolder) holder, clickListener, user, position);
                break;
            case TEEVY_PLACEHOLDER:
                if (holder instanceof NoContentViewHolder) {
                    TopTvEmptyState emptyState = new TopTvEmptyState(showIcon);
                    NoContentViewHolder.bindHolder((NoContentViewHolder) holder, emptyState);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // The spinner stays on until onDataChanged turns it off.
        getDataSource().onReset();
    }

    public abstract BaseUserListManager getDataSource();

    public Object getItem(int position) {
        try {
            // Only positions below the user count are read; anything else, or an exception from
            // the manager (logged), gives null.
            if (getDataSource().getUsers().size() > position) {
                return getDataSource().getUsers().get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    private int getDataCount() {
        return getDataSource().getUsers().size();
    }

    @Override
    public int getItemCount() {
        try {
            int count = getDataCount();
            // With 12 users there are 12 rows; with none there is 1 placeholder row once loading
            // has ended and 0 rows while loading, which leaves only the spinner; an exception also
            // gives 0.
            if (count > 0) {
                return count;
            } else if (!getDataSource().isLoading()) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // An empty list makes every position a placeholder, matching the single row
            // getItemCount reports.
            if (getDataCount() == 0) {
                return ViewType.TEEVY_PLACEHOLDER.ordinal();
            } else {
                Object entity = getItem(position);
                if (entity instanceof User && ItemTypes.isLive((User) entity)) {
                    return ViewType.USER_TOP_LIVE.ordinal();
                } else {
                    return ViewType.USER_TOP.ordinal();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // Reached only after an exception, which is logged.
        return ViewType.USER_TOP.ordinal();
    }

    @Override
    public void onDataChanged()  {
        try {
            notifyDataSetChanged();
            setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onLoadStarted() {
        if (recyclerView != null) {
            // A new load starts from the top of the list.
            recyclerView.scrollToPosition(0);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public static enum ViewType {

        USER_TOP, USER_TOP_LIVE,
        /**
         * A placeholder shown when there is no content
         */
        TEEVY_PLACEHOLDER,
        /**
         * The undefined type of View which is not supported at that moment
         */
        UNDEFINED;

        /**
         * Creates an instance of the {@link ViewType "view type"}
         *
         * @param ordinal The ordinal or the "view type"
         * @return The found {@link ViewType "view type"} for the provided
         * ordinal, or {@link #USER_TOP} if none matches
         */
        public static ViewType fromOrdinal(int ordinal) {
            for (ViewType type : values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            // Unknown ordinals fall back to USER_TOP.
            return USER_TOP;
        }
    }
}
