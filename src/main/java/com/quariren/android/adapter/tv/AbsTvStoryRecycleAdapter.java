/*
 * Puts two fixed rows above the streams of the base adapter: position 0 is a story section,
 * position 1 a channel selector bound to the adapter given to the constructor, and streams start
 * at position 2. Position-based methods shift by two before reaching the base, and the base's own
 * calls to getStreamEntity, getItemViewType and getItemId land on these overrides. Story holders
 * receive updates only while attached. Each time loading starts, the next bind of the story row
 * refreshes its stories.
 */
package com.quariren.android.adapter.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.holder.ChannelSelectorViewHolder;
import com.quariren.android.adapter.tv.story.StorySectionViewHolder;
import com.quariren.android.fragment.tv.AbsTvNowFragment;
import com.quariren.sdk.model.StreamEntity;

/**
 * Base class that adds a stories row and a channel selector row above the streams
 */
public abstract class AbsTvStoryRecycleAdapter extends AbsTvNowRecycleAdapter {

    /**
     * One pool is handed to every story section holder this adapter creates, so their inner views
     * can be recycled among them.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool;
    private final RecyclerView.Adapter adapter;
    /**
     * Set by setLoading(true), including the call made from the base constructor; having no
     * initializer, that value is not reset afterwards, so the first story bind refreshes.
     */
    private boolean storyRefreshPending;

    public AbsTvStoryRecycleAdapter(RefreshHost callback, View.OnClickListener clickListener,
                                    RecyclerView.Adapter adapter, RecyclerView recyclerView, AbsTvNowFragment.CountListener countListener) {
        // Null filters reach setItems in the base constructor and from there the data source's
        // setFilters.
        super(callback, clickListener, null, recyclerView, countListener);
        this.adapter = adapter;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsTvViewType realType = AbsTvViewType.fromOrdinal(viewType);
        switch (realType) {
            case STORY:
                return new StorySectionViewHolder(parent, recycledViewPool);
            case CHANNEL_SELECTOR:
                return new ChannelSelectorViewHolder(parent);
            default:
                break;
        }
        // Stream and placeholder rows are built by the base, which throws for UNDEFINED.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof StorySectionViewHolder) {
            ((StorySectionViewHolder) holder).registerForUpdates(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof StorySectionViewHolder) {
            ((StorySectionViewHolder) holder).registerForUpdates(false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The pending flag is cleared on the first story bind after loading starts, so stories
        // refresh once per load.
        if (holder instanceof StorySectionViewHolder && storyRefreshPending) {
            storyRefreshPending = false;
            ((StorySectionViewHolder) holder).refreshStories();
        } else if (holder instanceof ChannelSelectorViewHolder) {
            ((ChannelSelectorViewHolder) holder).bindAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With 5 streams there are 7 rows; with none there are 3 once loading has ended (story,
        // selector, placeholder) and 2 while still loading.
        if (count > 0) {
            return count + 2;
        } else {
            if (!getDataSource().isLoading()) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    @Override
    public StreamEntity getStreamEntity(int position) {
        // Maps adapter position to data index, e.g. row 2 to stream 0; the fixed rows have no
        // entity.
        return position < 2 ? null : super.getStreamEntity(position - 2);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return AbsTvViewType.STORY.ordinal();
        } else if (position == 1) {
            return AbsTvViewType.CHANNEL_SELECTOR.ordinal();
        } else if (super.getItemCount() == 0) {
            return AbsTvViewType.TEEVY_PLACEHOLDER.ordinal();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onItemChanged(int position) {
        // The data source counts streams only; their rows follow the two fixed rows.
        super.onItemChanged(position + 2);
    }

    @Override
    public long getItemId(int position) {
        // The fixed rows use their view type ordinals as ids, so they keep the same id across
        // reloads.
        if (position == 0) {
            return AbsTvViewType.STORY.ordinal();
        } else if (position == 1) {
            return AbsTvViewType.CHANNEL_SELECTOR.ordinal();
        } else if (super.getItemCount() == 0) {
            return AbsTvViewType.TEEVY_PLACEHOLDER.ordinal();
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            storyRefreshPending = true;
        }
    }

}
