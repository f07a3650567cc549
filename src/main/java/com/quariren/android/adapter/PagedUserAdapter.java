/*
 * Adapter base for a searchable, paged list of users, each row showing an avatar, a display name
 * with the search text in bold, and a follow toggle. A subclass's reload() starts a request that
 * reports back to onResponse/onFailure. Each page is appended to items, or replaces it when the
 * page offset is 0. getView loads the next page once a row near the end is drawn and more pages
 * may exist. Tapping a follow toggle opens UnfollowDialog, and its callback redraws the rows from
 * FollowCache.
 */
package com.quariren.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.filter.ConstraintProvider;
import com.quariren.android.adapter.holder.FriendWithButtonViewHolder;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.LanguageCodeUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.PagedCompactUsers;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

abstract public class PagedUserAdapter extends SearchableListAdapter<CompactUser>
	implements CompoundButton.OnCheckedChangeListener, UnfollowDialog.UnfollowCallback,
	Callback<PagedCompactUsers> {

	/**
	 * Host that supplies the SwipeRefreshLayout. It may be null, and setRefreshing then does
	 * nothing.
	 */
	private final RefreshHost loadingListener;
	private final Long userId;

	private String searchText;
	/**
	 * Last page received, or null when the body was empty.
	 */
	PagedCompactUsers pagedUsers;
	UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

	PagedUserAdapter(Context context, RefreshHost loadingListener, Long userId) {
		super(context);
		this.loadingListener = loadingListener;
		this.userId = userId;
		// reload() runs in the subclass while its constructor has not yet run, so only this
		// class's fields are set at that point.
		reload();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getFilteredItems() {
		return searchText;
	}

	public Long getUserId() {
		return userId;
	}

	// RETROFIT CALLBACK
	// ================================================================================

	@Override
	public void onResponse(Call<PagedCompactUsers> call, Response<PagedCompactUsers> response) {
		if (response.isSuccessful()) {
			pagedUsers = response.body();
			if (pagedUsers != null) {
				// The "more to load" flag is set only when this page has at least 100 users. A
				// shorter page is taken as the last one, which stops shouldLoadMore.
				setLoading(pagedUsers.getData().size() >= 100L);
				appendPage(pagedUsers);
			} else {
				setLoading(false);
			}

			// Turning the empty state off also hides the refresh spinner (see
			// setEmptyStateEnabled).
			setEmptyStateEnabled(false);

			notifyDataSetChanged();
		} else {
			// An unsuccessful HTTP status is mapped to a Throwable and handled the same way as a
			// network failure.
			onFailure(call, ErrorMapper.fromResponse(response));
		}
	}

	@Override
	public void onFailure(Call<PagedCompactUsers> call, Throwable t) {

		Toaster.showToast(context, R.string.an_error_occurred, Toast.LENGTH_LONG);

		setEmptyStateEnabled(false);

		notifyDataSetChanged();
	}

	private void appendPage(final PagedCompactUsers resource) {
		if (resource != null) {
			// An offset of 0 means a first page, as after a reload, so the old rows are dropped
			// rather than repeated. Later offsets append, e.g. offset 100 adds users 101 to 200
			// after the first 100.
			if (items == null || resource.getPagination().getOffset() == 0L) { // NOSONAR
				items = new ArrayList<>();
			}

			items.addAll(resource.getData());
		}
	}

	public CompactUser getUser(int pos) {
		// Returns null when the list is empty or pos is past the last displayed row, reading from
		// the displayed (filtered) items rather than items.
		return getCount() > 0 && pos <= getCount() - 1 ? (CompactUser) getDisplayedItems().get(pos)
			: null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Drawing a row near the end starts the next page before the user reaches the bottom.
		if (shouldLoadMore(position)) {
			loadMore();
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_friend_follow_bt, parent,
				false);
		}

		// GET VIEW HOLDER HERE
		final FriendWithButtonViewHolder holder;
		// Recycled views keep their holder in the tag, so findViewById runs only once per inflated
		// view.
		if (convertView.getTag() instanceof FriendWithButtonViewHolder) {
			holder = (FriendWithButtonViewHolder) convertView.getTag();
		} else {
			holder = new FriendWithButtonViewHolder(convertView);
			convertView.setTag(holder);
		}

		// USER
		final CompactUser u = getUser(position);
		boolean isLoggedUser = false;
		try {
			isLoggedUser = UserSession.isCurrentUserId(u.getId());
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

		// AVATAR
		final String avatarUrl = u.getProfile().getAvatar().getSmallSquare();
		if (
			(holder.profile_avatar_iv != null && holder.profile_avatar_iv.getTag() == null)
				|| !holder.profile_avatar_iv.getTag().toString().equalsIgnoreCase(avatarUrl)) {
			ImageLoader.loadImage(holder.profile_avatar_iv, avatarUrl, 3);
			holder.profile_avatar_iv.setTag(avatarUrl);
		}

		// USERNAME
		if (holder.profile_name_tv != null) {
			holder.profile_name_tv.setText(highlight(u.getDisplayName(), getFilter()));
		}

		// FOLLOW BUTTON
		if (holder.follow_tb != null) {
			holder.follow_tb.setChecked(FollowCache.getInstance().isFollowing(u.getId()));
			holder.follow_tb.setTag(u);
			// The signed-in user's own row hides the follow toggle.
			holder.follow_tb.setVisibility(isLoggedUser ? View.GONE : View.VISIBLE);
			// The listener is set after setChecked here. On a recycled view the old listener still
			// fires, which is why onCheckedChanged checks isPressed.
			holder.follow_tb.setOnCheckedChangeListener(this);
		}

		return convertView;
	}

	public boolean shouldLoadMore(int position) {
		// Triggers in the last 33 rows. With 100 rows, positions 67 to 99 match; with 20 rows the
		// threshold is clamped to 0, so every row matches. isLoading() here carries the "more
		// pages" flag set in onResponse.
		return position >= Math.max(0L, getCount() - 33L) && !isEmptyStateEnabled()
			&& isLoading();
	}

	/**
	 * Bolds the first case-insensitive match at or after startPos. If the rest of the text
	 * contains query again, it recurses on the already-spanned text, so earlier spans are kept.
	 * For value "anna ann" and query "ann": span 0 to 3, the rest "a ann" matches, span 5 to 8,
	 * then the rest is empty and the text is returned.
	 */
	private CharSequence highlightFrom(CharSequence value, CharSequence query, int startPos) {
		final Locale locale = LanguageCodeUtils.getCurrentLocale();

		int start = TextUtils.indexOf(value.toString().toLowerCase(locale),
			query.toString().toLowerCase(locale), startPos);
		int end = start + query.length();
		StyleSpan highlight = new StyleSpan(Typeface.BOLD);

		SpannableString text = new SpannableString(value);
		text.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final String nextText = text.toString().substring(end);
		if (nextText.contains(query)) {
			return highlightFrom(text, query, end);
		}

		return text;
	}

	@Override
	public CharSequence highlight(CharSequence value, Filter filter) {
		// The bold highlight applies only when the filter exposes its constraint. An empty
		// constraint or no case-insensitive match returns the value unchanged.
		if (filter == null || !(filter instanceof ConstraintProvider)) {
			return value;
		}

		final CharSequence query = ((ConstraintProvider) filter).getConstraint();
		if (TextUtils.isEmpty(query)) {
			return value;
		}

		final Locale locale = LanguageCodeUtils.getCurrentLocale();
		final String lowerCase = value.toString().toLowerCase(locale);
		final String constraint = query.toString().toLowerCase(locale);

		if (!lowerCase.contains(constraint)) {
			return value;
		}

		return highlightFrom(value, query, 0);
	}

	// OVERRIDDEN METHODS
	// ===================================================================================================================

	@Override
	public void setEmptyStateEnabled(boolean enabled) {
		super.setEmptyStateEnabled(enabled);
		// Keeps the pull-to-refresh spinner in step with the empty state.
		setRefreshing(enabled);
	}

	void setRefreshing(boolean loading) {
		SwipeRefreshLayout refreshLayout = null;

		if (loadingListener != null) {
			refreshLayout = loadingListener.getSwipeRefreshLayout();
		}

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(loading);
		}

	}

	@Override
	public void fetchData() {
		// Reloads only when the empty state is off; otherwise it only redraws.
		if (!isEmptyStateEnabled()) {
			reload();
		} else {
			notifyDataSetChanged();
		}
	}

	// BUTTON CHANGE CALLBACK
	// ======================================================================================================

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// isPressed tells a real tap from setChecked in getView. The tag holds the row's user, set
		// in getView.
		if (compoundButton.isPressed() && compoundButton.getTag() instanceof CompactUser) {
			final CompactUser user = (CompactUser) compoundButton.getTag();
			UnfollowDialog.show(context, user, this);
		}
	}

	@Override
	public void onToggleDone() {
		// Redraws all rows so each toggle is re-read from FollowCache after the dialog finishes.
		notifyDataSetChanged();
	}

	// ABSTRACT METHODS
	// ===================================================================================================

	@Override
	public abstract void reload();
}
