/*
 * Shows a list of donors for a user, for a stream, or for both in two tabs, taking its subject
 * from the fragment arguments. onCreate decodes a JSON user or stream from the arguments and
 * otherwise falls back to the session's current user. onActivityCreated then starts one request
 * per subject that is set, and each callback stores its list in its own field before calling
 * showDonors. showDonors waits until every list it needs is non-null, so when both a stream and a
 * user are known the tabs appear only after both requests finish. Tapping a donor row opens that
 * donor's user details and then leaves this screen with a back press.
 */
package com.quariren.android.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.AbstractRecorderStreamActivity;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.adapter.donations.DonorRecyclerAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.dialogs.UserDetailDialog;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.gesture.SkipLastDividerDecoration;
import com.quariren.android.utils.Toaster;
import com.quariren.android.widget.BugfixLinearLayoutManager;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.Donor;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonorsFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.app_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.app_tablayout) TabLayout tabLayout;
    @BindView(R.id.app_toolbar) Toolbar toolbar;
    @BindView(R.id.progressBar) View progressBar;

    private Unbinder unbinder;

    /**
     * Null until its request completes, and showDonors reads null as still loading; an empty list
     * means the request finished with no donors. userDonors follows the same rule.
     */
    private List<Donor> streamDonors;
    private List<Donor> userDonors;
    private User user;
    private StreamEntity streamEntity;

    public static DonorsFragment newInstance() {
        return new DonorsFragment();
    }

    /**
     * Stores the user as JSON under argUser. With a null user no arguments are set, and onCreate
     * falls back to the session's current user.
     */
    public static DonorsFragment newInstance(User user) {
        DonorsFragment donorsFragment = newInstance();
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putString("argUser", JsonUtils.toJson(user));
            donorsFragment.setArguments(bundle);
        }
        return donorsFragment;
    }

    /**
     * Stores the stream as JSON under argStream. onCreate also takes the stream's owner as the
     * user, so both lists load and the tabbed view is used.
     */
    public static DonorsFragment newInstance(StreamEntity streamEntity) {
        DonorsFragment donorsFragment = new DonorsFragment();
        if (streamEntity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("argStream", JsonUtils.toJson(streamEntity));
            donorsFragment.setArguments(bundle);
        }
        return donorsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the toolbar's up arrow.
        setHasOptionsMenu(true);

        try {
            // argUser is checked before argStream. Each factory sets at most one of the two keys.
            if (getArguments() != null && getArguments().containsKey("argUser")) {
                user = JsonUtils.fromJson(getArguments().getString("argUser"), User.class);
            } else if (getArguments() != null && getArguments().containsKey("argStream")) {
                streamEntity = JsonUtils.fromJson(getArguments().getString("argStream"), StreamEntity.class);
                // The stream's owner becomes the user, so a stream fragment loads both the
                // stream's donors and the owner's donors.
                user = streamEntity.getUser();
            } else {
                user = UserSession.getGraph().getCurrentUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Picks the analytics events and the adapter mode by comparing this fragment's user with the
     * session user.
     */
    public boolean isCurrentUser() {
        return isCurrentUser(user);
    }

    private boolean isCurrentUser(User friend) {
        return UserSession.isCurrentUser(friend);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donors, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which is why showProgress, hideProgress and
        // setupTabs check their views for null before using them.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below touches views or the activity, so nothing runs without both.
        if (getView() == null || getActivity() == null) {
            return;
        }

        setupToolbar();
        recyclerView.setLayoutManager(new BugfixLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new SkipLastDividerDecoration(getActivity(), 1)
        );

        // Both requests may run at once. The order in which they finish does not matter, because
        // showDonors shows the tabs only after both lists are set.
        if (user != null) {
            loadUserDonors(user);
        }
        if (streamEntity != null) {
            loadStreamDonors(streamEntity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets a recorder host act on the back button while this screen is visible; onStop
        // switches it off again.
        if (getActivity() instanceof AbstractRecorderStreamActivity) {
            ((AbstractRecorderStreamActivity) getActivity()).allowBackPress();
        }

        // Analytics tells the viewer's own donors apart from another user's donors, both for the
        // button event and for the screen view.
        AnalyticsRegistry.INSTANCE.getTracker().track(isCurrentUser() ?
                new GenericEvent.GenericEventType.MyDonorsButtonEvent() : new GenericEvent.GenericEventType.DonorsButtonEvent());
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(isCurrentUser() ?
                NavigationEvent.Screen.MY_TOP_DONORS :
                NavigationEvent.Screen.TOP_DONORS));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof AbstractRecorderStreamActivity) {
            ((AbstractRecorderStreamActivity) getActivity()).disallowBackPress();
        }
    }

    private void loadUserDonors(final User user) {
        showProgress();
        Callback<DonorsListResponse> dataCallback = new Callback<DonorsListResponse>() {
            @Override
            public void onResponse(Call<DonorsListResponse> call,
                                   Response<DonorsListResponse> response) {
                // Drops the response once the host is gone, since showDonors needs the activity
                // and the views.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                List<Donor> donors;
                if (response.isSuccessful()) {
                    DonorsListResponse result = response.body();
                    // A successful response with no body or no data becomes an empty list, so
                    // showDonors treats the request as finished. An HTTP error also stores an
                    // empty list, after showing a toast.
                    donors = result != null ? result.getData() : null;
                    donors = donors == null ? new ArrayList<Donor>() : donors;
                } else {
                    donors = new ArrayList<>();
                    Toaster.showToast(getActivity(), R.string.an_error_occurred);
                }
                userDonors = donors;
                showDonors();
            }

            @Override
            public void onFailure(Call<DonorsListResponse> call, Throwable t) {
                // A network failure also stores an empty list, so the screen does not wait for
                // this request forever.
                Toaster.showToast(getActivity(), R.string.app_network_error);
                userDonors = new ArrayList<Donor>();
                showDonors();
            }
        };

        UserRepository2 repository = UserRepository2.Factory.create(UserSession.getGraph());
        // The callback above fills userDonors with the donors of this user id.
        repository.getDonors(user.getId(), dataCallback);
    }

    /**
     * Works like loadUserDonors, but queries by stream id and fills streamDonors.
     */
    private void loadStreamDonors(final StreamEntity streamEntity) {
        showProgress();

        Callback<DonorsListResponse> dataCallback = new Callback<DonorsListResponse>() {
            @Override
            public void onResponse(Call<DonorsListResponse> call,
                                   Response<DonorsListResponse> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                List<Donor> donors;
                if (response.isSuccessful()) {
                    DonorsListResponse result = response.body();
                    donors = result != null ? result.getData() : null;
                    donors = donors == null ? new ArrayList<Donor>() : donors;
                } else {
                    donors = new ArrayList<>();
                    Toaster.showToast(getActivity(), R.string.an_error_occurred);
                }
                streamDonors = donors;
                showDonors();
            }

            @Override
            public void onFailure(Call<DonorsListResponse> call, Throwable t) {
                Toaster.showToast(getActivity(), R.string.app_network_error);
                streamDonors = new ArrayList<Donor>();
                showDonors();
            }
        };

        StreamRepository repository = StreamRepository.Factory.create(UserSession.getGraph());
        repository.getDonors(streamEntity.getId(), dataCallback);
    }

    /**
     * Chooses the view from the subjects that are set. With both a stream and a user, the tabs are
     * built once both lists are non-null. With only one subject, its list is shown as soon as it
     * arrives. The progress bar is hidden on every call.
     */
    private void showDonors() {
        if (streamEntity != null && user != null) {
            if (streamDonors != null && userDonors != null) {
                setupTabs();
            }
        } else if (streamEntity != null) {
            if (streamDonors != null) {
                // The mode is 2 for the current user's stream and 3 for anyone else's. The user
                // list below uses 0 for the current user and 1 for others.
                showDonorList(streamDonors,
                        isCurrentUser() ? 2 : 3);
            }
        } else if (user != null) {
            if (userDonors != null) {
                showDonorList(userDonors,
                        !isCurrentUser() ? 1 : 0);
            }
        } else {
            // Reached only when neither a stream nor a user is set.
            Toaster.showToast(getActivity(), R.string.an_error_occurred);
        }
        hideProgress();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tabs, which only the case with both a stream and a user uses.
     */
    private void showDonorList(List<Donor> donors, int mode) {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        bindDonorAdapter(donors, mode);
    }

    private void bindDonorAdapter(List<Donor> donors, int mode) {
        try {
            // Each call builds a new adapter with this fragment as its click listener, so row
            // clicks arrive in onClick.
            DonorRecyclerAdapter donorRecyclerAdapter = new DonorRecyclerAdapter(getActivity(),
                    donors,
                    this,
                    mode);
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(donorRecyclerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds a current-live tab and an all-time tab, then swaps adapters on selection: position 0
     * binds streamDonors and position 1 binds userDonors.
     */
    private void setupTabs() {
        if (tabLayout == null) {
            return;
        }

        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.donor_screen_current_live_tab_tv));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.donor_screen_all_time_tab_tv));

        // The first tab is already selected when the listener is added, so the listener gets no
        // call for it; the stream list is bound here instead.
        bindDonorAdapter(streamDonors, isCurrentUser() ? 2 : 3);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                switch (pos) {
                    case 0:
                        bindDonorAdapter(streamDonors,
                                isCurrentUser() ? 2 : 3);
                        break;
                    case 1:
                        bindDonorAdapter(userDonors,
                                !isCurrentUser() ? 1 : 0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });
    }

    private void setupToolbar() {
        //setup toolbar title
        toolbar.setTitle(R.string.app_title_activity_donors);

        //setup toolbar
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            // Only an AppCompat host gets the toolbar as its action bar with an up arrow;
            // onOptionsItemSelected turns that arrow into a back press.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            // The home item counts as handled even when there is no activity.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.list_item_donor_content) {
            if (getActivity() == null) {
                return;
            }

            // Expects the clicked row's tag to hold its Donor.
            Donor donor = (Donor)v.getTag();

            // Inside the recorder the donor opens in a dialog over the activity; elsewhere a
            // user-detail screen starts with the source "donors". In both cases this screen then
            // closes with a back press.
            if (getActivity() instanceof StreamRecorderActivity) {
                UserDetailDialog detailDialog = new UserDetailDialog(getActivity(),
                        new ChatUser(donor.getUser()),
                        null,
                        2);
                detailDialog.show2();
                getActivity().onBackPressed();

            } else {

                IntentLauncher.startUserDetail(getActivity(),
                        donor.getUser().getId(),
                        "donors");

                getActivity().onBackPressed();
            }
        }
    }
}
