/*
 * Shows the streams held by the StreamListManager that a subclass returns from getDataSource, one
 * square cell per visible entity, and mirrors the loading state to the RefreshHost. The
 * constructor registers the adapter as the manager's listener and then passes the channel filters,
 * and both load entry points (setItems, reload) raise the loading flag before calling the manager.
 * The manager answers through onRefresh, onItemChanged, onDataSetChanged and onCountChanged. The
 * first two notify the RecyclerView and clear loading, the third scrolls back to the top and the
 * fourth forwards the count to the CountListener.
 */
package com.quariren.android.adapter.tv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.adapter.holder.StreamSquareViewHolder;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.stream.list.StreamListManager;
import com.quariren.android.fragment.tv.AbsTvNowFragment;
import com.quariren.android.model.empty.TvEmptyState;
import com.quariren.android.utils.IdGenerator;
import com.quariren.sdk.model.StreamEntity;

/**
 * The {@link RecyclerView} adapter for the "TEEVY NOW" screen
 */
public abstract class AbsTvNowRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements StreamListManager.Listener {
	
	private View.OnClickListener clickListener;

    private RefreshHost callback;
    private RecyclerView recyclerView;

    private AbsTvNowFragment.CountListener countListener;

    private boolean loading = false;

    /**
     * Position of the most recent bind, used by onDataSetChanged to decide how far the list has to
     * travel back to the top.
     */
    private int lastBoundPosition = 0;

	AbsTvNowRecycleAdapter(RefreshHost callback, View.OnClickListener clickListener, Channel[] items, RecyclerView recyclerView, AbsTvNowFragment.CountListener countListener) {
		this.callback = callback;
		this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        this.countListener = countListener;
		setHasStableIds(true);
        setLoading(true);
        // getDataSource runs here, before any subclass field is assigned, so implementations must
        // return an object that does not depend on their own instance state; the listener is set
        // before setItems so the load started by the filters can report back.
        getDataSource().setListener(this);
        setItems(items);
	}

    public void setItems(Channel[] items) {
        setLoading(true);
        getDataSource().setFilters(items);
    }

    public void reload() {
        setLoading(true);
        getDataSource().onReset();
    }

    /**
     * Reads from the visible entities only; a position at or past their size, or any exception
     * from the manager (logged to Crashlytics), yields null.
     */
    public StreamEntity getStreamEntity(int position) {
        try {
            if (getDataSource().getVisibleEntities().size() > position) {
                return (StreamEntity) getDataSource().getVisibleEntities().get(position);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
	public int getItemCount() {
        try {
            return getDataSource().getVisibleEntities().size();
        } catch (Exception e) {
            return 0;
        }
	}

    @Override
    public long getItemId(int position) {
        StreamEntity entity = getStreamEntity(position);
        // Stable ids are enabled in the constructor, so a present entity is identified by its
        // hashCode; a position without an entity gets a random id from IdGenerator.
        return entity != null ? entity.hashCode() : IdGenerator.getRandom().nextLong();
    }

    @Override
    public int getItemViewType(int position) {
        return AbsTvViewType.STREAM.ordinal();
    }

    public abstract StreamListManager getDataSource();

    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        lastBoundPosition = position;
        if (position == 0) {
            // Binding the first row applies the removals the manager has held back, so they take
            // effect when the top of the list is shown again.
            getDataSource().applyPendingRemovals();
        }
        // getItemViewType is called through dynamic dispatch, so subclasses that add rows decide
        // the case here, and the getStreamEntity call below likewise goes through their override.
        AbsTvViewType viewType = AbsTvViewType.fromOrdinal(getItemViewType(position));
		switch (viewType) {
		case STREAM: {
			if (holder instanceof StreamSquareViewHolder) {
                StreamEntity streamEntity = getStreamEntity(position);
                ((StreamSquareViewHolder) holder).bind(clickListener, streamEntity, true);
				getDataSource().onPageSelected(position);
			}
		}
			break;
		case TEEVY_PLACEHOLDER: {
            if (holder instanceof NoContentViewHolder) {
                // The empty state is told whether any channel filter is set: true only for a
                // non-null, non-empty filter array.
                TvEmptyState emptyState = new TvEmptyState((getDataSource().getFilters() != null && getDataSource().getFilters().length > 0));
                NoContentViewHolder.bindHolder((NoContentViewHolder) holder, emptyState);
            }
        }
			break;
		default:
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		AbsTvViewType type = AbsTvViewType.fromOrdinal(viewType);

		switch (type) {
		case STREAM: {

			View squareView = inflater.inflate(
					StreamSquareViewHolder.getLayoutId(), parent, false);

			return new StreamSquareViewHolder(squareView);
		}
		case TEEVY_PLACEHOLDER: {
			View view = inflater.inflate(NoContentViewHolder.getLayoutRes(),
					parent, false);
			return new NoContentViewHolder(view);
		}
		default:
			// Only STREAM and TEEVY_PLACEHOLDER are built here; STORY, CHANNEL_SELECTOR and
			// UNDEFINED throw unless a subclass handles them first.
			throw new IllegalArgumentException("The " + type
					+ " type is not supported");
		}
	}

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof StreamSquareViewHolder) {
            StreamSquareViewHolder streamViewHolder = (StreamSquareViewHolder) holder;
            streamViewHolder.restartLiveAnimation(streamViewHolder);
        }
    }

    void setLoading(boolean loading) {
        this.loading = loading;
        if (callback != null) {
            callback.setRefreshing(loading);
        }
    }

	@Override
	public void onRefresh() {
        try {
            if (recyclerView != null) {
                // Notifying while the RecyclerView computes its layout throws
                // IllegalStateException, so the call is dropped and loading stays raised until a
                // later callback.
                if (recyclerView.isComputingLayout()) {
                    return;
                }
            }
            notifyDataSetChanged();
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onItemChanged(int position) {
        try {
            if (recyclerView != null) {
                if (recyclerView.isComputingLayout()) {
                    return;
                }
            }
            notifyItemChanged(position);
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDataSetChanged() {
        try {
            if (recyclerView != null) {
                // Jump, then animate: with lastBoundPosition 120 the list snaps to row 40 and
                // smooth-scrolls only the remaining 40 rows to 0; at 40 or below it smooth-scrolls
                // the whole way.
                if (lastBoundPosition > 40) {
                    recyclerView.scrollToPosition(40);
                }
                recyclerView.smoothScrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (countListener != null) {
            countListener.updateCount(count);
        }
    }

    /**
	 * The enumeration represents the VIEW types of the {@link RecyclerView} for
	 * this adapter
	 */
	public static enum AbsTvViewType {

		/**
		 * A square view that represents a {@link StreamEntity} object
		 */
		STREAM,
		/**
		 * A story section view
		 */
		STORY,
		/**
		 * A view which represents a {@link Channel} selector
		 */
		CHANNEL_SELECTOR,
		/**
		 * A placeholder shown when there is no content
		 */
		TEEVY_PLACEHOLDER,
		/**
		 * The undefined type of View which is not supported at that moment
		 */
		UNDEFINED;

		/**
		 * Creates an instance of the {@link AbsTvViewType "view type"}
		 * 
		 * @param ordinal
		 *            The ordinal or the "view type"
		 * @return The found {@link AbsTvViewType "view type"} for the provided
		 *         ordinal, or {@link #STREAM} if it is out of range
		 */
		public static AbsTvViewType fromOrdinal(int ordinal) {
			final AbsTvViewType[] values = AbsTvViewType.values();
			// An ordinal at or past the value count falls back to STREAM, e.g. 4 gives UNDEFINED
			// and 5 gives STREAM.
			return ordinal < values.length ? values[ordinal] : STREAM;
		}

	}
}
