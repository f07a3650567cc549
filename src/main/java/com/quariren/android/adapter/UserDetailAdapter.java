/*
 * RecyclerView adapter for a user profile: a header row for the user, then live streams, the
 * user's story items, and recorded streams, or an empty-state row once both lists have loaded with
 * nothing to show. reload() starts the stream and story requests together. Each callback sets its
 * own loaded flag and keeps the refresh indicator on until the other one has also finished. Every
 * change goes through buildItems, which rebuilds the flat items list from user, streams and
 * storyItems. Socket stream events and delete requests change streams or storyItems in place and
 * then rebuild. View types are ViewType ordinals, mapped back with fromOrdinal.
 */
package com.quariren.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.adapter.holder.StoryItemViewHolder;
import com.quariren.android.adapter.holder.StreamSquareProfileViewHolder;
import com.quariren.android.adapter.holder.UserDetailViewHolder;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.analytics.event.StreamEvent;
import com.quariren.android.engagement.live.ListStreamFinder;
import com.quariren.android.engagement.live.StreamEntityFinder;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.model.Placeholder;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.model.empty.EmptyState;
import com.quariren.android.model.empty.UserDetailEmptyState;
import com.quariren.android.parallax.ParallaxScrollListener;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.StreamEventCallback;
import com.quariren.android.story.StoryManager;
import com.quariren.android.utils.ItemTypes;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.StreamNavigator2;
import com.quariren.android.utils.Toaster;
import com.quariren.android.widget.UserDetailView;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.mapper.CompactUserMapper;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.domain.repository.StoryRepository;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.Wallet;
import com.quariren.sdk.model.WalletsListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StreamEntityFinder,
    StreamEventCallback {

	private final ParallaxScrollListener scrollHelper = new ParallaxScrollListener();

	private final View.OnClickListener clickListener;
	private final View.OnLongClickListener longClickListener;
	private final UserDetailView.ClickListener profileListener;

	private final StoryRepository storyRepository = StoryRepository.Factory.create(UserSession.getGraph());
	/**
	 * Used for the user's stream list (getUserStreams) despite its type.
	 */
	private final UserRepository2 streamRepository = UserRepository2.Factory.create(UserSession.getGraph());

	/**
	 * Flat list the RecyclerView reads. It is cleared and refilled by buildItems on every refresh,
	 * so positions change after each rebuild.
	 */
	private final ArrayList<Object> items = new ArrayList<>();

	private final Long userId;
	private final RefreshHost loadingListener;

	private User user;
	private List<Wallet> wallets;

	/**
	 * Must stay mutable, since onStreamLive inserts and deletions remove in place.
	 */
	private List<StreamEntity> streams = new ArrayList<>();
	private List<StoryItem> storyItems = Collections.emptyList();

	/**
	 * Both flags are reset by reload and set by their callbacks, on failure too. The empty-state
	 * row appears only when both are true.
	 */
	private boolean streamsLoaded = false;
	private boolean storiesLoaded = false;

	private final Context context;

	private Context getContext() {
		return context;
	}

	private void setLoading(boolean loading) {
		if (loadingListener != null) {
			loadingListener.setRefreshing(loading);
		}
	}

	public enum ViewType {
		STREAM,
		STREAM_OWNED,
		STORY_ITEM,
		TEEVY_PLACEHOLDER,
		USER,
		UNDEFINED;

		/**
		 * Linear search over the constants. Any ordinal outside the enum maps to UNDEFINED, which
		 * onCreateViewHolder turns into an EmptyViewHolder.
		 */
		static ViewType fromOrdinal(int ordinal) {
			for (ViewType viewType : values()) {
				if (viewType.ordinal() == ordinal) {
					return viewType;
				}
			}

			return UNDEFINED;
		}
	}

	public UserDetailAdapter(
		Context context,
		Long userId,
		RefreshHost loadingListener,
		View.OnClickListener clickListener,
		UserDetailView.ClickListener profileListener,
		View.OnLongClickListener longClickListener) {
		this.context = context;
		this.user = null;
		this.userId = userId;
		this.loadingListener = loadingListener;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.profileListener = profileListener;
		// Building first with no user and both flags false gives an empty list with no empty-state
		// row, before the requests start.
		refreshAll();
		reload();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Hands the RecyclerView to the parallax helper so it can follow scrolling.
		scrollHelper.attachTo(recyclerView);
	}

	private void refreshItemAt(int adapterPosition) {
		// Rebuilds the whole list but notifies only one row, for changes that keep the number of
		// items.
		buildItems();
		notifyItemChanged(adapterPosition);
	}

	private void refreshAll() {
		buildItems();
		notifyDataSetChanged();
	}

	private void buildItems() {
		items.clear();
		if (user != null) {
			items.add(user);
		}
		// While either request is still pending, an empty result adds nothing, so the empty state
		// does not flash before the data arrives.
		if (getCombinedItems().isEmpty() && streamsLoaded && storiesLoaded) {
			items.add(new UserDetailEmptyState(isLoggedInUser()));
		} else {
			items.addAll(getCombinedItems());
			// Shares the current stream list with the ListStreamFinder singleton on each non-empty
			// rebuild.
			ListStreamFinder.getInstance().setEntities(getStreams());
		}
	}

	private boolean isLoggedInUser() {
		return UserSession.isCurrentUserId(userId);
	}

	/**
	 * Order: live streams, then stories, then recorded streams. With streams [recorded A, live B]
	 * and stories [S], the result is [B, S, A]. filterStreams keeps the original order within each
	 * group.
	 */
	private List<Object> getCombinedItems() {
		final List<Object> combined = new ArrayList<>();

		combined.addAll(filterStreams(true)); // live streams

		combined.addAll(getStoryItemsOrEmpty()); // story items

		combined.addAll(filterStreams(false)); // recorded streams

		return combined;
	}

	private List<StoryItem> getStoryItemsOrEmpty() {
		// Stories stay hidden unless the viewer follows this user or is this user, even if they
		// were loaded earlier.
		return canLoadStories() && storyItems != null ? storyItems : Collections.emptyList();
	}

	private void loadStories() {
		if (canLoadStories()) {
			storyRepository.getStory(userId, new Callback<Story>() {
				@Override
				public void onResponse(Call<Story> call, Response<Story> response) {
					if (response.isSuccessful()) {
						storiesLoaded = true;

						final Story story = response.body();
						if (story != null && story.getItems() != null && !story.getItems().isEmpty()) {
							storyItems = story.getItems();
						} else {
							storyItems = Collections.emptyList();
						}

						// The spinner stays on until the stream request has also finished.
						setLoading(!streamsLoaded);

						refreshAll();
					} else {
						onFailure(call, ErrorMapper.fromResponse(response));
					}
				}

				@Override
				public void onFailure(Call<Story> call, Throwable t) {
					storiesLoaded = true;

					setLoading(!streamsLoaded);

					Crashlytics.logException(t);
				}
			});

		} else {
			// When stories are not allowed they count as loaded at once, so the empty state can
			// appear after streams alone.
			storyItems = Collections.emptyList();
			storiesLoaded = true;
		}
	}

	private boolean canLoadStories() {
		return FollowCache.getInstance().isFollowing(userId) || isLoggedInUser();
	}

	private List<StreamEntity> filterStreams(final boolean liveStreams) {

		final List<StreamEntity> out = new ArrayList<>();

		for (StreamEntity stream : getStreams()) {
			if (StreamUtils.isLive(stream) == liveStreams) {
				out.add(stream);
			}
		}

		return out;
	}

	public Object getItem(int pos) {
		return getItems() != null ? getItems().get(pos) : null;
	}

	private List<Object> getItems() {
		return items;
	}

	private List<StreamEntity> getStreams() {
		if (streams == null) {
			streams = new ArrayList<>();
		}
		return streams;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return getItems() != null ? getItems().size() : 0;
	}

	@Override
	public int getItemViewType(int position) {

		final Object item = getItem(position);
		if (item instanceof User) {
			return ViewType.USER.ordinal();
		} else if (item instanceof StreamEntity) {
			// Streams by the signed-in user get their own type so that binding can give them the
			// long-click listener.
			return UserSession.isCurrentUser(((StreamEntity) item).getUser())
				? ViewType.STREAM_OWNED.ordinal()
				: ViewType.STREAM.ordinal();
		} else if (item instanceof StoryItem) {
			return ViewType.STORY_ITEM.ordinal();
		} else if (item instanceof Placeholder || ItemTypes.isPlaceholderItem(item)) {
			return ViewType.TEEVY_PLACEHOLDER.ordinal();
		}

		return ViewType.UNDEFINED.ordinal();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		// The type comes from pos, while the data is read from the holder's current adapter
		// position.
		final ViewType type = ViewType.fromOrdinal(getItemViewType(pos));
		final Object data = getItem(holder.getAdapterPosition());

		switch (type) {
			case STREAM:
			case STREAM_OWNED:
				if (data == null) {
					return;
				}

				if (data instanceof StreamEntity && holder instanceof StreamSquareProfileViewHolder) {

					((StreamSquareProfileViewHolder) holder).bind(
						(StreamEntity) getItem(holder.getAdapterPosition()),
						clickListener,
						ViewType.STREAM_OWNED == type ? longClickListener : null
					);
				}
				break;

			case STORY_ITEM:
				if (data == null) {
					return;
				}

				if (data instanceof StoryItem && holder instanceof StoryItemViewHolder) {

					((StoryItemViewHolder) holder).bind(
						(StoryItem) getItem(holder.getAdapterPosition()),
						clickListener,
						UserSession.isCurrentUser(user) ? longClickListener : null);
				}
				break;

			case USER:
				if (data == null) {
					return;
				}

				if (data instanceof User && holder instanceof UserDetailViewHolder) {
					((UserDetailViewHolder) holder).bindUser((User) data, profileListener, wallets);
				}
				break;

			case TEEVY_PLACEHOLDER:
				if (data == null) {
					return;
				}

				if (data instanceof EmptyState && holder instanceof NoContentViewHolder) {
					((NoContentViewHolder) holder).bind((EmptyState) data);
				}
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final ViewType type = ViewType.fromOrdinal(viewType);
		RecyclerView.ViewHolder holder = null;
		switch (type) {
			case STREAM:
			case STREAM_OWNED:
				holder = new StreamSquareProfileViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(StreamSquareProfileViewHolder.getLayoutId(), parent, false));
				break;

			case STORY_ITEM:
				holder = new StoryItemViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(StoryItemViewHolder.getLayoutId(), parent, false));
				break;

			case USER:
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_detail,
					parent, false);
				holder = new UserDetailViewHolder(view);
				break;

			case TEEVY_PLACEHOLDER:
				holder = new NoContentViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(NoContentViewHolder.getLayoutRes(), parent, false));
				break;

			case UNDEFINED:
				holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_empty, parent, false));
				break;
		}
		return holder;
	}

	public void setUser(User user) {
		// Adding or removing the header shifts every position by one, so that needs a full
		// refresh. Swapping one non-null user for another only rebinds row 0.
		final boolean headerChanged = (this.user == null) != (user == null);
		this.user = user;
		if (headerChanged) {
			refreshAll();
		} else {
			refreshItemAt(0);
		}
	}

	/**
	 * Unlike the constructor, this also reloads the wallets shown in the header.
	 */
	public void refresh() {
		reload();
		loadWallets();
	}

	private void loadWallets() {

		final Callback<WalletsListResponse> callback = new Callback<WalletsListResponse>() {
			@Override
			public void onResponse(Call<WalletsListResponse> call, Response<WalletsListResponse> response) {

				if (getContext() == null) return;

				if (response.isSuccessful()) {
					final WalletsListResponse body = response.body();
					// A failed status or an empty body leaves wallets null; either way the header
					// row is rebound.
					wallets = body != null ? body.getData() : null;
				} else {
					wallets = null;
				}

				notifyItemChanged(0);
			}

			@Override
			public void onFailure(Call<WalletsListResponse> call, Throwable t) {
				wallets = null;
				notifyItemChanged(0);
			}
		};

		PaymentRepository.Factory.create(UserSession.getGraph()).getWallet(userId, callback);
	}

	private void reload() {

		setLoading(true);

		// Both flags are reset before the requests start, so buildItems cannot show the empty
		// state from a previous load.
		streamsLoaded = false;
		storiesLoaded = false;

		loadStreams();
		loadStories();
	}

	public void onFollowClick() {
		if (user != null) {
			final CompactUser compactUser = CompactUserMapper.toCompactUser(user);
			// Runs once the dialog is done (also after a cancel or a failed request). toggleFollow
			// compares FollowCache with the state before to tell whether the follow changed.
			final boolean wasFollowing = FollowCache.getInstance().isFollowing(user.getId());
			UnfollowDialog.show(getContext(), compactUser, () -> toggleFollow(wasFollowing));
		}
	}

	private void toggleFollow(boolean wasFollowing) {
		// Now following means a follow was added (+1), no longer following that one was removed
		// (-1); an unchanged state leaves the count.
		final boolean following = FollowCache.getInstance().isFollowing(user.getId());
		if (following != wasFollowing) {
			updateFollowerCount(following ? 1 : -1);
		}
	}

	private void updateFollowerCount(int delta) {
		if (user != null) {
			// The follower total is clamped at 0: a count of 0 with delta -1 stays 0. setUser with
			// the same non-null user rebinds only row 0.
			user.getStatistics().setTotalFollowerUsers(Math.max(0, user.getStatistics().getTotalFollowerUsers() + delta));
			setUser(user); // refresh view
		}
	}

	public void onStreamDeleteRequested(final StreamEntity stream) {
		deleteStream(stream);
	}

	public void onStoryItemDeleteRequested(final StoryItem item) {
		deleteStoryItem(item);
	}

	private void deleteStoryItem(final StoryItem item) {

		setLoading(true);

		final Callback<Void> callback = new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

				if (response.isSuccessful()) {

					// track the deletion
					AnalyticsRegistry.INSTANCE.getTracker().track(new StoryEvent.StoryStartEvent());

					// Removes the item from storyItems, the list getStoryItemsOrEmpty returns,
					// before the list is rebuilt.
					getStoryItemsOrEmpty().remove(item);

					// refresh story list
					StoryManager.INSTANCE.refreshStoryList();

					// refresh
					refreshAll();

					setLoading(false);

					Toaster.showToast(context, R.string.profile_story_item_deleted_message);

				} else {

					setLoading(false);

					Toaster.showToast(context, R.string.an_error_occurred);
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {

				setLoading(false);

				Toaster.showToast(context, R.string.app_network_error);
			}
		};

		storyRepository.deleteStory(item.getId(), callback);
	}

	private void deleteStream(final StreamEntity stream) {

		setLoading(true);

		final Callback<Void> callback = new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

				if (response.isSuccessful()) {

					// decrement profile stream count
					if (user != null) {
						// The stream total is clamped at 0 so it never goes negative.
						user.getStatistics().setTotalStreams(
							Math.max(user.getStatistics().getTotalStreams() - 1, 0));
					}

					// delete item from the list
					getStreams().remove(stream);

					// refresh
					refreshAll();

					setLoading(false);

					Toaster.showToast(context, R.string.app_stream_list_item_delete_toast);

				} else {

					setLoading(false);

					Toaster.showToast(context, R.string.an_error_occurred);
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {

				setLoading(false);

				Toaster.showToast(context, R.string.app_network_error);
			}
		};

		StreamRepository.Factory.create(UserSession.getGraph()).deleteStream(stream.getId(), callback);

		// Tracked as soon as the request is sent, whatever the server later answers.
		AnalyticsRegistry.INSTANCE.getTracker().track(new StreamEvent(StreamEvent.Action.DELETE, stream));
	}

	// STREAM EVENT CALLBACK
	// ===========================================================

	@Override
	public void onStreamLive(StreamEntity entity) {
		// Only events for this profile's user are applied.
		if (StreamFilter.belongsTo(entity, user)) {
			// remove the stream from the list
			getStreams().remove(entity);

			// add the stream at the top of the list
			getStreams().add(0, entity);

			// refresh
			refreshAll();
		}
	}

	@Override
	public void onAllRoomCounters(AllRoomCounters counters) {
		// not handled
	}

	@Override
	public void onStreamClosed(StreamRef streamRef) {

		// Looked up by equality with an entity built from the socket reference. Streams not in the
		// list are ignored.
		final StreamEntity closedStream = streamRef.toStreamEntity();
		final int pos = getStreams().indexOf(closedStream);

		if (pos >= 0) {
			final StreamEntity stream = getStreams().get(pos);
			// The stream is marked STOPPED in place, so StreamUtils.isLive decides its section
			// again when the list is rebuilt.
			stream.setState(StreamEntity.StateEnum.STOPPED);
			getStreams().set(pos, stream);

			// refresh content
			this.refreshAll();
		}
	}

	@Override
	public void onStreamSaved(StreamEntity entity) {
		if (StreamFilter.belongsTo(entity, user)) {
			final int index = getStreams().indexOf(entity);

			if (index >= 0) {
				// Only streams already in the list are replaced; saved streams not in the list are
				// ignored.
				getStreams().set(index, entity);

				// refresh
				refreshAll();
			}
		}
	}

	@Override
	public void onStreamDeleted(AdminStreamRef streamRef) {
		if (user != null && StreamFilter.belongsTo(streamRef.getUserId(), user)) {
			final StreamEntity deletedStream = streamRef.toStreamEntity();
			final int pos = getStreams().indexOf(deletedStream);

			if (pos >= 0) {
				final StreamEntity stream = getStreams().get(pos);
				// A deleted stream is flagged rather than removed, so it keeps its place in the
				// list.
				stream.setDeleted(true);
				getStreams().set(pos, stream);

				// refresh content
				this.refreshAll();
			}
		}
	}

	@Override
	public void onUserBanned(UserBanned userBanned) {
		try {

			// A ban of the profile's user shows an alert, and dismissing it closes the host
			// Activity. Any exception while building or showing the dialog is logged rather than
			// thrown.
			if (userBanned != null && userBanned.isBannedUser(user)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.alert_message_banned_user);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(this::onBannedDialogDismissed);
				builder.show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

	}

	private void onBannedDialogDismissed(DialogInterface dialog) {
		// finish() is called only when the adapter's context is an Activity.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	@Override
	public StreamEntity find(StreamEntity from) {
		// Next stream after from in this profile's list, worked out by StreamNavigator2.
		return StreamNavigator2.nextEntity(streams, from);
	}

	@Override
	public StreamEntity lookup(StreamEntity from) {
		// Previous stream before from in this profile's list.
		return StreamNavigator2.previousEntity(streams, from);
	}

	private void loadStreams() {
		streamRepository.getUserStreams(
			userId, 0L, 100L, new Callback<StreamListResponse>() {
				@Override
				public void onResponse(Call<StreamListResponse> call, Response<StreamListResponse> response) {
					if (response.isSuccessful()) {
						streamsLoaded = true;

						final StreamListResponse listResponse = response.body();
						if (listResponse != null && listResponse.getData() != null && !listResponse.getData().isEmpty()) {
							streams = listResponse.getData();
						} else {
							// mutable, a stream going live is added later
							streams = new ArrayList<>();
						}

						refreshAll();

						// The spinner stays on until the story request has also finished.
						setLoading(!storiesLoaded);
					} else {
						onFailure(call, ErrorMapper.fromResponse(response));
					}
				}

				@Override
				public void onFailure(Call<StreamListResponse> call, Throwable t) {
					// A failed stream load still counts as done, so the story callback can stop
					// the spinner.
					streamsLoaded = true;

					setLoading(!storiesLoaded);

					Toaster.showToast(context, R.string.an_error_occurred);
				}
			}
		);

	}

	/**
	 * Bare holder for UNDEFINED rows, so onCreateViewHolder returns a holder for every ViewType
	 * constant.
	 */
	static class EmptyViewHolder extends RecyclerView.ViewHolder {

		EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}
}
