/*
 * Shows one user's profile header and content tiles in a swipe-to-refresh grid, either for the
 * signed-in user or for a given user id. The id is fixed in onCreate and the grid and adapter are
 * built in onActivityCreated. Each onStart then calls onRefresh, which fetches the user through
 * the repository and reloads the adapter. The fetched user is passed into the adapter and triggers
 * a rebuild of the options menu. Socket events reach the adapter through a receiver that is
 * registered only between onResume and onPause. Clicks, long clicks, header buttons and menu items
 * open other screens or confirm deletes and blocks before handing them on.
 */
package com.quariren.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFragmentContainerActivity;
import com.quariren.android.activity.UserDetailActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.UserDetailAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.engagement.blacklist.BlacklistCache;
import com.quariren.android.engagement.blacklist.RelationManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.intent.SocketEventFilter;
import com.quariren.android.invite.InviteSheet;
import com.quariren.android.model.Placeholder;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.SocketIOReceiver;
import com.quariren.android.utils.ConsumedIdUtils;
import com.quariren.android.utils.ItemTypes;
import com.quariren.android.utils.StoryItemExtensionsKt;
import com.quariren.android.utils.StreamNavigator;
import com.quariren.android.utils.Toaster;
import com.quariren.android.widget.BugfixGridLayoutManager;
import com.quariren.android.widget.GridSpacingDecoration;
import com.quariren.android.widget.UserDetailView;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserByUserIdResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that presents profile and streams of a user. This fragment can present profile of the
 * current user and profile of other users. Created with
 * {@link UserDetailFragment#newInstance(Long)}, passing the id of the user to show; without that
 * argument the current user is shown.
 */
public class UserDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, View.OnLongClickListener,
        RefreshHost, UserDetailView.ClickListener {

  /* Arguments */

  private static final String argUserId = "argUserId";

  /**
   * putLong unboxes userId, so a null id throws here rather than falling back to the signed-in
   * user.
   */
  public static UserDetailFragment newInstance(Long userId) {
    UserDetailFragment fragment = new UserDetailFragment();
    Bundle args = new Bundle();
    args.putLong(argUserId, userId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Cleared in onCreate so the user info is always fetched online.
   */
  private User user;
  /**
   * Id of the presented user, set in onCreate. It is used for fetches, blocks and follower lists
   * even before user has loaded.
   */
  private Long userId;
  private Unbinder unbinder;
  /**
   * Source label read from the host intent's "referral" extra. When it is empty, stream opens
   * report "profile" instead.
   */
  private String referral;

  /**
   * Created in onActivityCreated. It stays null if the view has no recycler, and onRefresh then
   * does nothing.
   */
  private UserDetailAdapter adapter;
  /**
   * Wraps the adapter so socket broadcasts update it. It is registered in onResume and
   * unregistered in onPause, so events arrive only while the fragment is resumed.
   */
  private BroadcastReceiver socketReceiver;

  @BindView(R.id.app_recyclerView)
  RecyclerView recyclerView;

  @BindView(R.id.app_swipeLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Built once per fragment instance from the session graph when the field initialiser runs.
   */
  private UserRepository2 repository = UserRepository2.Factory.create(UserSession.getGraph());

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both branches clear user, so the header waits for fetchUser. An exception while reading
    // arguments is logged to Crashlytics and can leave userId null, which onActivityCreated
    // reports with an error toast.
    try {
      Bundle args = getArguments();
      if (args != null && args.containsKey(argUserId)) {
        this.user = null;
        this.userId = args.getLong(argUserId);
      } else {
        this.user = null;
        this.userId = UserSession.getGraph().getUserId();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    // Reads the optional referral from the host activity's launching intent. Failures are only
    // printed and leave referral null.
    try {
      if (getActivity() != null && getActivity().getIntent() != null && getActivity()
        .getIntent().hasExtra("referral")) {
        referral = getActivity().getIntent().getStringExtra("referral");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onStart() {
    super.onStart();
    // On a first start user is still null, so the screen reported here depends on the id check
    // inside isCurrentUser.
    AnalyticsRegistry.INSTANCE.getTracker()
      .track(new NavigationEvent(isCurrentUser() ?
        NavigationEvent.Screen.MY_PROFILE : NavigationEvent.Screen.USER_PROFILE));
    // Reloads on every start. By now onActivityCreated has created the adapter, unless the
    // recycler was missing.
    onRefresh();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_user_detail, container, false);
    // Keeps the unbinder so onDestroyView can clear the bound views.
    unbinder = ButterKnife.bind(this, root);
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without the recycler nothing is set up: adapter stays null and every later refresh is a
    // no-op.
    if (recyclerView == null) {
      return;
    }


    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setColorSchemeResources(R.color.swipe_loading_0);
      swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_loading_background_0);
      swipeRefreshLayout.setOnRefreshListener(this);
    }

    final int columns = getResources().getInteger(R.integer.app_tv_num_columns);
    final GridLayoutManager layoutManager = new BugfixGridLayoutManager(getContext(), columns);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Negative positions such as RecyclerView.NO_POSITION get a single cell instead of
        // reaching the adapter.
        if (position < 0) {
          return 1;
        }

        // The user header, placeholders and full-span item types take the whole row, and all other
        // items take one cell. With 3 columns, the header fills its own row and the tiles after it
        // sit three per row. Lookup errors are logged and fall back to one cell.
        try {
          return adapter.getItem(position) instanceof User
            || adapter.getItem(position) instanceof Placeholder
            || ItemTypes.isFullSpanItem(adapter.getItem(position))
              ? columns : 1;
        } catch (Exception e) {
          e.printStackTrace();
          Crashlytics.logException(e);
          return 1;
        }
      }
    });

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new GridSpacingDecoration(getResources()
      .getDimensionPixelSize(R.dimen.app_tv_divider_size), columns
    ));

    // The fragment is passed as all four listener arguments. The adapter also receives userId as
    // it is at this moment.
    adapter = new UserDetailAdapter(getContext(), getUserId(), this, this, this, this);
    socketReceiver = new SocketIOReceiver(adapter);
    recyclerView.setAdapter(adapter);

    // userId is null here only if onCreate could not resolve it, and the user is told with an
    // error toast.
    if (getUser() == null && getUserId() == null) {
      Toaster.showToast(getActivity(), R.string.an_error_occurred);
    }
  }

  /**
   * Fetch user details from API.
   */
  private void fetchUser() {
    // Shows the host's progress indicator. The response and failure paths turn it off again,
    // except when the activity is already gone.
    setRefreshing(true);

    Callback<UserByUserIdResponseBody> callback = new Callback<UserByUserIdResponseBody>() {

              /*
               * Callback for user fetch
               */

      @Override
      public void onResponse(Call<UserByUserIdResponseBody> call,
                             Response<UserByUserIdResponseBody> response ) {

        // Drops the result if the fragment has no activity or the activity is closing, because the
        // toasts, title and menu all need a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }

        if (response.isSuccessful()) {
          // Replaces any earlier user. The title is set only when hosted by UserDetailActivity.
          user = response.body();
          if (getActivity() instanceof UserDetailActivity) {
            getActivity().setTitle(user.getDisplayName());
          }
          updateUserDetails();
        } else if (403 == response.code() && getActivity() instanceof UserDetailActivity) {
          Toaster.showToast(getActivity(), R.string.app_player_user_kicked_message);
          getActivity().finish();
        } else {
          Toaster.showToast(getActivity(), R.string.an_error_occurred);
        }

        setRefreshing(false);
      }

      @Override
      public void onFailure(Call<UserByUserIdResponseBody> call, Throwable t) {
        // Transport failures get the network-error message instead of the generic one.
        Toaster.showToast(getActivity(), R.string.app_network_error);
        setRefreshing(false);
      }
    };

    repository.getUser3(getUserId(), ( callback ) );
  }

  private void updateUserDetails() {
    // Guards callers such as the block callbacks, which can run when no adapter was created.
    if (adapter != null){
      adapter.setUser(user);
    }

    if (getActivity() != null && !getActivity().isFinishing()) {
      // Rebuilds the options menu so onCreateOptionsMenu re-checks whether the block item should
      // show.
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      // Registers with the local broadcast manager using the socket event filter. Errors are only
      // printed.
      if (getContext() != null && socketReceiver != null) {
        IntentFilter filter = new SocketEventFilter();
        LocalBroadcastManager.getInstance( getContext() )
          .registerReceiver( socketReceiver, filter );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Redraws the header on each resume so it reflects anything that changed while paused.
    refreshHeader();
  }

  /**
   * Redraws the profile header item.
   */
  private void refreshHeader() {
    try {
      // Skipped when the adapter is missing or empty, since position 0 would not exist.
      if (adapter != null && adapter.getItemCount() > 0) {
        adapter.notifyItemChanged(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    try {
      // Pairs with the registration in onResume, so no broadcasts reach the adapter while paused.
      if (getContext() != null && socketReceiver != null) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Stream tiles carry their StreamEntity as the view tag. The tile's progressBar view is
      // handed to the navigator, and the source label is referral, or "profile" when referral is
      // empty.
      case R.id.streamItemProfileContent:
        if (v.getTag() instanceof StreamEntity) {
          StreamEntity entity = (StreamEntity) v.getTag();
          View imageView = v.findViewById( R.id.progressBar);
          StreamNavigator.openStream( getActivity(), imageView, entity,
                  TextUtils.isEmpty(referral) ? "profile" : referral, "fromUserList");
        }
        break;
        // Story tiles open a one-item story built from the tapped item and the loaded user. That
        // user is null if the fetch has not completed.
        case R.id.storyItemProfileContent: {
          if (v.getTag() instanceof StoryItem) {
            Story story = new Story();
            story.setUser(getUser());
            story.addItemsItem((StoryItem) v.getTag());
            AnalyticsRegistry.INSTANCE.getTracker().track(
                new StoryEvent.ViewEvent(StoryEvent.ViewEvent.Screen.PROFILE));
            IntentLauncher.startStory(v.getContext(), story);
          }
        } break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    switch (requestCode) {
      case 834:
        // Reloads only on the current user's profile, and only when the result is RESULT_OK.
        if (isCurrentUser()) {
          if (resultCode == Activity.RESULT_OK) {
            onRefresh();
          }
        }
        break;
      case 835:
        // 835 is the request code onEditClicked uses for settings. The profile is reloaded after
        // returning, whatever the result code.
        if (isCurrentUser()) {
          onRefresh();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

    private void confirmDeleteStream(final StreamEntity streamEntity) {
        // The stream is removed only after the user confirms, and the adapter performs the delete
        // itself.
        showConfirmDialog(R.string.nl_dialog_stream_delete_message, R.string.word_OK, R.string.app_word_cancel, () -> deleteStream(streamEntity));
    }
    private void deleteStream(StreamEntity streamEntity) {
        adapter.onStreamDeleteRequested(streamEntity);
    }

    private void confirmDeleteStoryItem(final StoryItem streamEntity) {
        // isImage picks between the image and video wording of the confirmation message.
        final int stringRes = StoryItemExtensionsKt.isImage(streamEntity) ? R.string.profile_dialog_story_item_image_delete_message : R.string.profile_dialog_story_item_video_delete_message;
        showConfirmDialog(stringRes, R.string.word_OK, R.string.app_word_cancel, () -> deleteStoryItem(streamEntity));
    }
    private void deleteStoryItem(StoryItem streamEntity) {
        adapter.onStoryItemDeleteRequested(streamEntity);
    }

  private void showConfirmDialog(@StringRes int messageId, @StringRes int postiveBtnStringId, @StringRes int negativeBtnStringId, final Runnable callback) {

    FragmentActivity activity = getActivity();
    // Without an attached activity no dialog is shown and the callback never runs.
    if ( activity == null ) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder( activity );
    builder.setCancelable( true );
    builder.setMessage( messageId );
    // Only the positive button runs the callback. The negative button has no listener and the
    // dialog is cancelable, so both just dismiss.
    builder.setPositiveButton( postiveBtnStringId, ( dialog, which ) -> {
      runConfirmed( callback, dialog, which );
    } );
    builder.setNegativeButton( negativeBtnStringId, null );
    builder.show();
  }

  private static void runConfirmed(Runnable callback, DialogInterface dialog, int which) {
    callback.run();
  }

  /* Delegates */

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The home-profile menu is added only inside HomeActivity. The profile menu is added in every
    // host.
    if (getActivity() instanceof HomeActivity) {
      inflater.inflate(R.menu.fragment_home_profile_menu, menu);
    }

    inflater.inflate(R.menu.fragment_profile_menu, menu);

    // The block item is hidden on one's own profile and for users the blacklist cache reports as
    // hidden. This check runs again after invalidateOptionsMenu in updateUserDetails.
    if (isCurrentUser() || BlacklistCache.getInstance().isHidden( getUserId() )) {
      MenuItem menuItem = menu.findItem(R.id.app_action_block_user);
      menuItem.setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.app_action_block_user:
        // Blocking needs the loaded user. Before the fetch completes the tap is consumed without
        // effect.
        if (user != null) {
          showBlockConfirm();
        }
        return true;
      case R.id.app_action_share:
        shareProfile();
        return true;
      case R.id.app_action_invite:
          InviteSheet.show(getActivity());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Shows relation action confirm dialog
   */
  public void showBlockConfirm() {
    // Confirming runs followUser, which performs the block.
    showConfirmDialog(R.string.block_user_btn, android.R.string.yes, android.R.string.no, this::followUser);
  }

  /**
   * Blocks the presented user.
   */
  public void followUser() {
    // On success the adapter and menu are updated. On failure an error toast is shown.
    RelationManager.getInstance().block(getUserId(), new RelationManager.RelationCallback() {
      @Override
      public void onSuccess() {
        updateUserDetails();
      }

      @Override
      public void onFailure2() {
        Toaster.showToast(getActivity(), R.string.an_error_occurred);
      }
    });
  }

  /**
   * Unblocks the presented user.
   */
  public void unfollowUser() {
    // Mirrors followUser with unblock. It is reached from the header's unblock button through
    // onUnblockClicked.
    RelationManager.getInstance().unblock(getUserId(), new RelationManager.RelationCallback() {
      @Override
      public void onSuccess() {
        updateUserDetails();
      }

      @Override
      public void onFailure2() {
        Toaster.showToast(getActivity(), R.string.an_error_occurred);
      }
    });
  }

    /**
     * Shares the presented user's profile link.
     */
    private void shareProfile() {
        // Any exception while building the share text or starting the share intent is logged
        // instead of crashing.
        try {
            User user = getUser();
            // Nothing happens until the user has been fetched.
            if (user != null) {
                String profileUrl = user.getProfile().getUrl();
                String shareText = getString(R.string.app_share_user_profile_message, user.getDisplayName(), profileUrl);
                Intent intent = ConsumedIdUtils.createShareIntent(getContext(), shareText);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

  /* Helpers */

  /**
   * Returns true if presented user is current user or false otherwise
   */
  private boolean isCurrentUser() {
    // The id check lets this answer correctly before the user object has been fetched.
    return UserSession.isCurrentUser(getUser()) || UserSession.isCurrentUserId(getUserId());
  }

  private User getUser() {
    return user;
  }

  private Long getUserId() {
    return userId;
  }

  @Override
  public SwipeRefreshLayout getSwipeRefreshLayout() {
    return swipeRefreshLayout;
  }

  @Override
  public void setRefreshing( boolean refreshing ) {
    // Only switches the swipe spinner off, since the swipe gesture turns it on. fetchUser's true
    // call therefore only shows the host activity's progress.
    if ( swipeRefreshLayout != null && !refreshing ) {
      swipeRefreshLayout.setRefreshing( false );
    }

    // Hosts other than AbstractFragmentContainerActivity get no separate progress indicator.
    if ( getActivity() instanceof AbstractFragmentContainerActivity) {
      if ( refreshing ) {
        ((AbstractFragmentContainerActivity) getActivity()).showProgress();
      } else {
        ((AbstractFragmentContainerActivity) getActivity()).hideProgress();
      }
    }
  }

  @Override
  public void onRefresh() {
    // Does nothing until onActivityCreated has built the adapter. After that, the header user and
    // the adapter's content are reloaded together.
    if ( adapter != null ) {
      fetchUser();
      adapter.refresh();
    }
  }

  @Override
  public void onEditClicked() {
    if ( isCurrentUser() ) {
      // Opens settings with request code 835 so that onActivityResult reloads the profile
      // afterwards.
      IntentLauncher.startSettingsForResult( this, 835 );
    }
  }

  @Override
  public void onFollowersClicked() {
    // Requires the loaded user even though only the id is passed on.
    if (getUser() != null) {
      IntentLauncher.startFollowersList(getContext(), getUserId());
    }
  }

  @Override
  public void onNameClicked() {

  }

    @Override
    public void onFollowingClicked() {
        // Like the followers list, this waits for the user fetch before opening.
        if (getUser() != null) {
            IntentLauncher.startFollowingsList(getContext(), getUserId());
        }
    }

    @Override
    public void onCoinsClicked() {
        // Only the current user's coins open the purchase screen, through onWalletClicked.
        if (isCurrentUser()) {
            onWalletClicked();
        }
    }

  @Override
  public void onDiamondsClicked() {
    IntentLauncher.startMyDiamondsDetail(getContext(), 1);
  }

    @Override
    public void onEarningsClicked() {
        // Only for the current user. It opens the configured earnings URL in an authenticated web
        // view, shows an error when the URL is empty, and logs any exception from reading the
        // configuration.
        if (isCurrentUser()) {
            try {
                final String url = ConfigurationManager.getInstance().getConfiguration().getEarningsConfig().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    IntentLauncher.startAuthenticatedWebView(getContext(), url);
                } else {
                    Toaster.showToast(getActivity(), R.string.an_error_occurred);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onTopDonorsClicked() {
        // Passes user as it stands, which is null before the first fetch completes.
        IntentLauncher.startDonors(getContext(), getUser());
    }

    @Override
    public void onWalletClicked() {
        IntentLauncher.startBuyCoins(getContext());
    }

    @Override
    public void onFollowToggleClicked() {
        // Following is handled by the adapter, which received the user through setUser.
        if (adapter != null) {
            adapter.onFollowClick();
        }
    }

  @Override public void onUnblockClicked() {
    unfollowUser();
  }

    @Override
    public void onStreamCountClicked() {
        scrollToThirdItem();
    }


    private void scrollToThirdItem() {
        // Does nothing once the view is destroyed and the recycler is unbound.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(3);
        }
    }

  @Override
  public boolean onLongClick(View v) {
    // Long presses on stream and story tiles are consumed even when the tag is not of the expected
    // type. Other views return false and keep their default handling.
    switch (v.getId()) {
      case R.id.streamItemProfileContent:
        if (v.getTag() instanceof StreamEntity) {
          StreamEntity entity = (StreamEntity) v.getTag();
          confirmDeleteStream(entity);
        }
          return true;

      case R.id.storyItemProfileContent:
          if (v.getTag() instanceof StoryItem) {
              confirmDeleteStoryItem((StoryItem) v.getTag());
          }
        return true;
    }
    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views. A second unbind throws in the binding.
    unbinder.unbind();
  }
}
