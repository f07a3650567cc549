/*
 * Base for the top-user leaderboard grids: it inflates a layout that subclasses may replace
 * through getLayoutId, binds the recycler and swipe layout, and in onActivityCreated builds a
 * padded grid, installs the adapter the subclass creates and makes that adapter the swipe refresh
 * listener. The adapter's data source is resumed in onStart and paused in onStop. refreshAdapter
 * calls the adapter's own refresh, and clicking a user tile opens that user's detail screen.
 */
package com.quariren.android.fragment.tv;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.tv.AbsTvTopRecycleAdapter;
import com.quariren.android.fragment.BaseContentFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.widget.BugfixGridLayoutManager;
import com.quariren.android.widget.GridSpacingDecoration;
import com.quariren.sdk.model.User;

public abstract class AbsTvTopFragment extends BaseContentFragment implements View.OnClickListener
{
    @BindView(R.id.app_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.app_swipeLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private AbsTvTopRecycleAdapter adapter;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @LayoutRes
    protected int getLayoutId()
    {
        return R.layout.fragment_tv_top;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view == null)
        {
            return;
        }

        // The column count comes from resources, so it can differ between device configurations.
        int columns = getResources().getInteger(R.integer.app_top_num_columns);
        BugfixGridLayoutManager lay = new BugfixGridLayoutManager(getContext(), columns);

        lay.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Negative positions get one column without reading the adapter.
                if (position < 0)
                {
                    return 1;
                }
                try
                {
                    // When the data source has no users, every item spans the whole row, so an
                    // empty-state item fills the width; otherwise each item takes one column. If
                    // reading the data source throws, the error is logged and one column is used.
                    return adapter != null && adapter.getDataSource().getUsers().isEmpty() ? columns : 1;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(lay);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.app_top_divider_size), columns));
        int space = getResources().getDimensionPixelSize(R.dimen.space_large);
        int bottomSpace = getResources().getDimensionPixelSize(R.dimen.space_xxlarge);
        // Large padding on three sides and extra bottom padding; turning off clip-to-padding lets
        // items scroll through the padded area.
        recyclerView.setPadding(space, space, space, bottomSpace);
        recyclerView.setClipToPadding(false);

        // This fragment is passed as the click listener, so user tile clicks reach onClick.
        adapter = createAdapter(getActivity(), recyclerView, swipeRefreshLayout, this);
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
        // The swipe gesture calls the adapter's onRefresh directly, the same call refreshAdapter
        // makes.
        swipeRefreshLayout.setOnRefreshListener(adapter);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop so the data source is resumed and paused once per start and stop;
        // both skip this while no adapter exists.
        resumeAdapter();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        pauseAdapter();
    }

    protected abstract AbsTvTopRecycleAdapter createAdapter(Activity activity, RecyclerView feedRecycler, SwipeRefreshLayout swipeRefreshLayout, View.OnClickListener clickListener);

    @Override
    public void onClick(View v)
    {
        // Only views with the item_top id and a User tag react; the detail screen is opened with
        // the label "profile-leaderboard".
        if (v.getId() == R.id.item_top && v.getTag() instanceof User)
        {
            User user = (User) v.getTag();
            IntentLauncher.startUserDetail(getContext(), user.getId(), "profile-leaderboard");

        }

    }

    protected void refreshAdapter()
    {
        if (adapter != null)
        {
            adapter.onRefresh();
        }
    }

    public void resumeAdapter()
    {
        if (adapter != null)
        {
            adapter.getDataSource().resume();
        }
    }

    public void pauseAdapter()
    {
        if (adapter != null)
        {
            adapter.getDataSource().pause();
        }
    }
}
