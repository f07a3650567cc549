/*
 * Base for the live-channel grid screens: it inflates the now layout, binds its views, and in
 * onActivityCreated builds a grid, installs the adapter the subclass creates and sets the new-live
 * button below the header. Refreshes from the swipe gesture, the new-live button or a preferences
 * result go through refreshAdapterView and onRefresh into adapter.reload, while setRefreshing
 * switches between the swipe spinner and the progress bar. The grid adapter reports item counts
 * through countListener, which shows or pulses the floating new-live button, and a scroll listener
 * slides that button up with the header. A separately attached ChannelTvNowAdapter calls back into
 * addAll and clear, which pass channel lists to the grid adapter.
 */
package com.quariren.android.fragment.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.Binder;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.tv.AbsTvNowRecycleAdapter;
import com.quariren.android.adapter.tv.channel.ChannelTvNowAdapter;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.story.StoryManager;
import com.quariren.android.utils.AppLogger;
import com.quariren.android.utils.StreamNavigator;
import com.quariren.android.widget.BugfixGridLayoutManager;
import com.quariren.android.widget.GridSpacingDecoration;
import com.quariren.sdk.model.StreamEntity;

import java.util.List;

/**
 * Subclasses choose the grid adapter, the source tag sent with opened streams, and whether the
 * new-live button follows scrolling.
 */
public abstract class AbsTvNowFragment extends BaseFragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshHost, Binder.ItemCallback<Channel> {

    @BindView(R.id.app_swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.app_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.app_new_live_button)
    View newlivebutton;
    @BindView(R.id.progressBarTvNow)
    View progressBarTvNow;

    /**
     * Created in setupRecyclerView and null until onActivityCreated, so the methods that use it
     * check for null first.
     */
    private AbsTvNowRecycleAdapter adapter ;
    /**
     * Set by requestRefresh; it makes the next preferences result reload the grid even when the
     * result code is not 22, and is cleared once used.
     */
    private boolean refreshPending = false;
    protected final Handler handler = new Handler(this);
    /**
     * Running total of vertical scroll deltas since the last reset, compared with headerOffset to
     * decide where the button sits.
     */
    private int scrollOffset = 0;
    /**
     * Count the button last showed, so a repeated count does not restart the pulse.
     */
    private int lastBadgeCount = 0;
    /**
     * Resting Y of the new-live button, captured on the first scroll after a reset; a value of -1
     * or 0 means not captured yet.
     */
    private int buttonY = -1;
    private Animation newLiveAnimation;
    private Unbinder unbinder;

    /**
     * Moves this fragment's listener registration from the old source to the new one, so only one
     * source calls back into it; passing null just detaches.
     */
    public void setDataSource(ChannelTvNowAdapter<Channel> dataSource)
    {
        if(this.tvDataSource!=null)
        {
            this.tvDataSource.removeListener(this);
        }
        this.tvDataSource = dataSource;

        if(this.tvDataSource!=null){
            this.tvDataSource.addListener(this);
        }
    }

    /**
     * Returns the attached data source, not the grid adapter; subclasses pass it into the adapter
     * they create.
     */
    public RecyclerView.Adapter getAdapter() {
        return tvDataSource;
    }

    private ChannelTvNowAdapter<Channel> tvDataSource;

    /**
     * Subclasses hand this to their grid adapter; each count it receives goes to
     * updateNewLiveButton.
     */
    protected CountListener countListener = count -> updateNewLiveButton(count);
    private int mediumSpace;
    private int headerOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Cached here because computeHeaderHeight and the scroll listener both read it, and both
        // run only after onCreate.
        mediumSpace =(int) getResources().getDimension(R.dimen.space_medium);
    }

    /**
     * Sets the button's top margin to the header height, then resets scroll tracking so the scroll
     * listener recaptures buttonY at the new position. headerOffset is updated even when the
     * button is missing or its layout params are not RelativeLayout params.
     */
    protected void updateButtonMargin() {
        headerOffset = computeHeaderHeight();
        if (newlivebutton !=null && newlivebutton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) newlivebutton.getLayoutParams()).setMargins(0, headerOffset, 0, 0);
            scrollOffset = 0;
            lastBadgeCount = 0;
            buttonY = -1;
        }
    }



    protected int computeHeaderHeight() {
        // Example: a 48 px selector, a 120 px story section and 16 px spacing give 184, so the
        // button starts 184 px down and can rise 184 − 16 = 168 px.
        return (int)getResources().getDimension(R.dimen.tv_now_channel_selector_height)+(int)getResources().getDimension(R.dimen.home_story_section_height) + mediumSpace;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the story list and rebinds the grid rows each time the fragment starts.
        StoryManager.INSTANCE.refreshStoryList();
        notifyAdapterChanged();
    }

    protected void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tv_now, container, false);
        // The unbinder is kept for onDestroyView, which nulls the bound views; this is why the
        // view fields are null-checked elsewhere.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup waits until here because it needs getView and the views bound in onCreateView.
        setupRecyclerView();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code openPreferences uses is handled here; every other code goes to the
        // superclass.
        if (43694 == requestCode) {
            // Reloads when the preferences screen returns result code 22 or when requestRefresh
            // marked a refresh pending; any other result changes nothing.
            if (resultCode == 22 || refreshPending) {
                AppLogger.info("AbsTvNowFragment", "onActivityResult REQUEST_CODE_TV_PREFERENCE refreshAdapterView");
                refreshPending=false;
                refreshAdapterView();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void openPreferences()
    {
        IntentLauncher.startTvPreferencesForResult(this, 43694);
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }



    /**
     * Items that arrive before the adapter exists are dropped; null comes through from clear.
     */
    public void setItems(Channel[] items){
        if(this.adapter!=null)
            this.adapter.setItems(items);
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.reload();
        }
    }


    /**
     * Shows the loading indicator before reloading; onRefresh may be overridden, as in
     * TvFeaturedFragment, which also resets the button margin.
     */
    private void refreshAdapterView() {
        AppLogger.verbose("AbsTvNowFragment", "REFRESH ADAPTER VIEW");
        setRefreshing(true);
        onRefresh();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // If the user's swipe spinner is already showing, a true request changes nothing and false
        // stops the spinner and hides the bar; otherwise the progress bar alone follows the flag.
        // Starting any refresh hides the new-live button.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            if (!refreshing) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressBarTvNow != null) progressBarTvNow.setVisibility(View.GONE);
            }
        } else {
            if (progressBarTvNow != null) progressBarTvNow.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
          if (newlivebutton!=null && refreshing) {
           newlivebutton.setVisibility(View.GONE);
        }
    }


    protected void requestRefresh() {
        // Does not reload now; the reload waits for the next preferences result in
        // onActivityResult.
        refreshPending = true;
    }

    private void setupRecyclerView() {
        View view = getView();
        if (view == null) {
            return;
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // Only subclasses that show the button get the scroll listener; clearing first keeps it
        // from being added twice if setup runs again.
        if (showsNewLiveButton()) {
            if (recyclerView != null) {
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(scrollListener);
            }
        }

        final int columns = getResources().getInteger(R.integer.app_tv_num_columns);

        BugfixGridLayoutManager layoutManager = new BugfixGridLayoutManager(getContext(),columns );
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first two positions and placeholder rows take the full width and all other
                // items one column, so with 2 columns positions 0 and 1 each fill a row and
                // position 2 takes half of one.
                if (position<2) return columns;
                if (adapter.getItemViewType(position)== AbsTvNowRecycleAdapter.AbsTvViewType.TEEVY_PLACEHOLDER.ordinal()) return columns;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.app_tv_divider_size), getResources().getInteger(R.integer.app_tv_num_columns)));
        // With no item animator, rows update in place on reload instead of animating.
        recyclerView.setItemAnimator(null);

        adapter = createAdapter();
        // Clearing first detaches any earlier adapter before the new one is attached.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);


        // Runs last, after the views are bound, so the button margin and scroll state start from
        // the header height.
        updateButtonMargin();
    }

    @Override
    public void onClick(View v) {

        // Stream tiles carry their StreamEntity in the view tag; the tile's own progress bar is
        // handed to StreamNavigator with "now" and the subclass's source tag.
        if (v.getId() == R.id.streamItemContent &&
                v.getTag() instanceof StreamEntity) {

            StreamEntity entity = (StreamEntity) v.getTag();
            View progressBar = v.findViewById(R.id.progressBar);
            StreamNavigator.openStream(getActivity(), progressBar, entity, "now", getSourceTag());
        }

    }

    @OnClick(R.id.app_new_live_button)
    void onClickNewLiveButton() {
        // Resets scroll tracking and reloads; refreshAdapterView hides the button through
        // setRefreshing(true).
        scrollOffset = 0;
        refreshAdapterView();
    }

    /**
     * A positive count that differs from the last one shows the button with a pulse. An equal
     * count leaves it as it is. Zero, a missing recycler or an animating recycler hides it and
     * forgets the last count, so the next positive count shows it again.
     * isAdded is checked first so a detached fragment is never touched, and any exception is
     * logged to Crashlytics instead of thrown.
     */
    private void updateNewLiveButton(int count) {
        try {
            if (!isAdded()) {
                return;
            }

            if (count > 0 && recyclerView != null && !recyclerView.isAnimating()) {
                if (lastBadgeCount != count && newlivebutton != null) {
                    newlivebutton.setVisibility(View.VISIBLE);
                    newlivebutton.clearAnimation();
                    newlivebutton.setAnimation(getNewLiveAnimation());
                }
                lastBadgeCount = count;
            } else if (newlivebutton != null) {
                newlivebutton.setVisibility(View.GONE);
                lastBadgeCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }


    protected abstract boolean showsNewLiveButton();

    protected abstract AbsTvNowRecycleAdapter createAdapter();
    protected abstract String getSourceTag();

    /**
     * Built once and reused: it scales the button's width to 90% about its center over 125 ms,
     * reversing on each repeat, so two repeats give three passes lasting 375 ms.
     */
    private Animation getNewLiveAnimation() {
        if (newLiveAnimation == null) {
            newLiveAnimation = new ScaleAnimation(1, 0.9f, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            newLiveAnimation.setDuration(125);
            newLiveAnimation.setRepeatCount(2);
            newLiveAnimation.setRepeatMode(Animation.REVERSE);
        }
        return newLiveAnimation;
    }

    /**
     * The button moves up with the content until it has risen headerOffset − mediumSpace pixels,
     * then stays there. Example: headerOffset 184, mediumSpace 16, buttonY 200: at scrollOffset
     * 100 it sits at 100, and from 168 on it stays at 32.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // A negative total left from the previous event is reset to zero before the new delta
            // is added.
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            scrollOffset += dy;
            // Captured only once layout has given the button a positive Y; until then the button
            // is not moved.
            if(buttonY<=0 &&newlivebutton!=null) {
                buttonY = (int) newlivebutton.getY();
            }
            if ((buttonY>0)&&newlivebutton !=null) {
                if ( scrollOffset < (headerOffset - mediumSpace)) {
                    newlivebutton.setY(buttonY - scrollOffset);
                }else{
                    newlivebutton.setY(buttonY - headerOffset + mediumSpace);
                }
            }
        }
    };

    @Override
    public void addAll(List<Channel> items) {
        // Converts the list to an array for setItems; an empty list gives an empty array.
        this.setItems(items.toArray(new Channel[0]));
    }

    @Override
    public void clear() {

        this.setItems(null);
    }

    @Override
    public void bind(Channel channel) {
        //nop;
    }

    /**
     * A single method, so it can be written as a lambda, as countListener is.
     */
    public interface CountListener {

        void updateCount(int count);
    }
}
