/*
 * Lists the streams held by the LiveStreamManager singleton as square cells, typed live or not
 * live, or a single favourites empty state when it has none. The constructor registers the adapter
 * as the manager's listener and asks it to refresh if stale; onLoadingChanged then rebinds every
 * row and hides the spinner. When a reload adds streams while the user is scrolled past the first
 * screen, they are added to pendingNewItems and a pulsing badge appears. Binding row 0 or tapping
 * the badge clears the count; binding row 0 also removes the manager's pending entities.
 */
package com.quariren.android.adapter.tv;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.chat.EmptyViewHolder;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.adapter.holder.StreamSquareViewHolder;
import com.quariren.android.engagement.live.LiveStreamManager;
import com.quariren.android.model.empty.EmptyState;
import com.quariren.android.model.empty.FavoritesEmptyState;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

/**
 * The adapter for the {@link RecyclerView} instance listing the followed streams
 */
public class TvFollowingsRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements SwipeRefreshLayout.OnRefreshListener, LiveStreamManager.LiveStreamListener {

	private View.OnClickListener clickListener;

	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Optional; when null no badge is shown and no click handler is set.
	 */
	private View badgeView;


	private Animation pulseAnimation;

	/**
	 * Item count after the previous onLoadingChanged, the baseline for counting new items.
	 */
	int lastItemCount = 0;
	int pendingNewItems = 0;
	/**
	 * Count the badge last showed, so the pulse restarts only when the number changes.
	 */
	int lastBadgeCount = 0;

	/**
	 * Position of the most recent bind, used as a rough measure of how far the user has scrolled.
	 */
	private int currentPosition = 0;
	/**
	 * Cached number of rows that fit on screen; 0 means not computed yet.
	 */
	private int visibleItemCount = 0;

	public TvFollowingsRecycleAdapter(Activity activity,
            final RecyclerView recyclerView,
            SwipeRefreshLayout refreshLayout,
            View.OnClickListener clickListener,
            View badgeView) {
		this.recyclerView = recyclerView;
		this.refreshLayout = refreshLayout;
		this.clickListener = clickListener;
		this.badgeView = badgeView;

		if (badgeView != null) {
			this.badgeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jump, then animate: from position 60 the list snaps to 20 and smooth-scrolls
					// the last 20 rows.
					if (currentPosition > 20) {
						recyclerView.scrollToPosition(20);
					}
					recyclerView.smoothScrollToPosition(0);
					pendingNewItems = 0;
					updateBadge();
				}
			});
		}

        setHasStableIds(true);
		LiveStreamManager.getInstance().setListener(this);
        LiveStreamManager.getInstance().refreshIfStale();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewType type = ViewType.fromOrdinal(viewType);
        switch (type) {
            case STREAM:
            case STREAM_LIVE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(
                                StreamSquareViewHolder.getLayoutId(),
                                parent,
                                false);
                return new StreamSquareViewHolder(view);
            }
            case TEEVY_PLACEHOLDER: {
                View placeholderView = LayoutInflater.from(parent.getContext())
                        .inflate(NoContentViewHolder.getLayoutRes(), parent,
                                false);
                return new NoContentViewHolder(placeholderView);
            }
        }
        // UNDEFINED gets an empty holder rather than an exception.
        return new EmptyViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		currentPosition = position;
		ViewType type = ViewType.fromOrdinal(getItemViewType(position));
		switch (type) {
		case STREAM:
		case STREAM_LIVE:
			if (holder instanceof StreamSquareViewHolder) {
				StreamEntity entity = (StreamEntity) getItem(position);
				((StreamSquareViewHolder) holder).bind(
						clickListener,
						entity,
						false);
			}
			break;
		case TEEVY_PLACEHOLDER:
			if (holder instanceof NoContentViewHolder) {
				// getItem returns an EmptyState only when the manager has no entities.
				EmptyState emptyState = (EmptyState) getItem(position);
				NoContentViewHolder.bindHolder((NoContentViewHolder) holder, emptyState);
			}
			break;
		default:
			break;
		}

		// Showing the top row means the new items have been seen, so the count is cleared.
		if (position == 0) {
			pendingNewItems = 0;
			updateBadge();
			LiveStreamManager.getInstance().removePendingEntities();
		}
	}

	@Override
	public void onRefresh() {
		setRefreshing(true);
        LiveStreamManager.getInstance().onReset();
    }

	public Object getItem(int position) {
		Log.e(TvFollowingsRecycleAdapter.class.getSimpleName(), "");
		try {
			// An empty list yields a new FavoritesEmptyState for any position, which is the single
			// row getItemCount reports.
			if (LiveStreamManager.getInstance().getEntities().isEmpty()) {
				return new FavoritesEmptyState();
			} else if (position >= 0
					&& LiveStreamManager.getInstance().getEntities().size() > position) {
				return LiveStreamManager.getInstance().getEntities().get(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		try {
			// Unlike the other methods, an exception here is printed but not sent to Crashlytics,
			// and the list shows no rows.
			if (LiveStreamManager.getInstance().getEntities().isEmpty()) {
				return 1;
			}
            return LiveStreamManager.getInstance().getEntities().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Streams are identified by hashCode, the placeholder by its type ordinal 2, and anything
		// else gets -1.
		if (getItem(position) instanceof StreamEntity) {
			return getItem(position).hashCode();
		} else if (getItem(position) instanceof EmptyState) {
			return ViewType.TEEVY_PLACEHOLDER.ordinal();
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			if ((getItem(position) instanceof StreamEntity)
					&& StreamUtils.isLive((StreamEntity) getItem(position))) {
                    return ViewType.STREAM_LIVE.ordinal();
                } else if (getItem(position) instanceof StreamEntity) {
                    return ViewType.STREAM.ordinal();
                } else if (getItem(position) instanceof EmptyState) {
                    return ViewType.TEEVY_PLACEHOLDER.ordinal();
                }
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return ViewType.UNDEFINED.ordinal();
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		try {
			notifyDataSetChanged();
			setRefreshing(false);

			// New items are counted only when a previous count exists, the manager reports loading
			// and the last bound row lies beyond one screen; e.g. a count rising from 10 to 14
			// with currentPosition 12 and 5 visible rows adds 4.
			if (lastItemCount > 0 && isLoading && currentPosition > getVisibleItemCount()) {
				int newItems = getItemCount() - lastItemCount;
				int pending = pendingNewItems;
				pending += newItems;

				pendingNewItems = pending;
				updateBadge();
			}

			// The baseline is updated on every call, whether or not items were counted.
			lastItemCount = getItemCount();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private void updateBadge() {
		try {
			int pending = pendingNewItems;

			if (badgeView != null) {
				// The badge is shown only for a positive count while the RecyclerView is not
				// animating; otherwise it is hidden and lastBadgeCount is reset so the next count
				// restarts the pulse.
				if (pending > 0 && !recyclerView.isAnimating()) {
					if (lastBadgeCount != pending) {
						badgeView.setVisibility(View.VISIBLE);
						badgeView.clearAnimation();
						badgeView.setAnimation(createPulseAnimation());
					}
					lastBadgeCount = pending;
				} else {
					badgeView.setVisibility(View.GONE);
					lastBadgeCount = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private Animation createPulseAnimation() {
		if (pulseAnimation == null) {
			// Scales between 100% and 90% about the centre for 125 ms, played three times in
			// alternating direction (once plus two reversing repeats); built once and reused.
			pulseAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			pulseAnimation.setDuration(125);
			pulseAnimation.setRepeatCount(2);
			pulseAnimation.setRepeatMode(Animation.REVERSE);
		}
		return pulseAnimation;
	}

	/**
	 * Count updates from the manager are not used by this adapter.
	 */
	@Override
	public void onCountChanged(int count) {

	}

	@Override
	public void onLoadComplete() {
		if (recyclerView != null) {
			// Each completed load returns the list to the top.
			recyclerView.scrollToPosition(0);
		}
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(refreshing);
		}
	}

	private enum ViewType {
		STREAM,
        STREAM_LIVE,
		TEEVY_PLACEHOLDER,
		UNDEFINED;

		public static ViewType fromOrdinal(int ordinal) {
			for (ViewType type : values()) {
				if (type.ordinal() == ordinal) {
					return type;
				}
			}
			// Unknown ordinals fall back to STREAM.
			return STREAM;
		}

	}
	
	private int getVisibleItemCount() {
		if (visibleItemCount == 0) {
			try {
				int height = (int) recyclerView.getResources().getDimension(
						R.dimen.app_stream_list_item_height);
				// Rows that fit the RecyclerView height, e.g. 1000 px over a 200 px item height
				// gives 5; a height of 0 gives 0, which is not cached and is recomputed on the
				// next call, while any exception falls back to 5.
				visibleItemCount = (recyclerView.getHeight() / height);
			} catch (Exception e) {
				e.printStackTrace();
				visibleItemCount = 5;
			}
		}
		return visibleItemCount;
	}
}
