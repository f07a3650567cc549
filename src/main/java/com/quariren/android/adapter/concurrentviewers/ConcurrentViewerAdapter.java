/*
 * Supplies the rows of an adapter-view list of live stream viewers, each with an avatar, a
 * nickname and a follow toggle. At construction it copies the room manager's sorted viewer list
 * and drops the signed-in user, so later changes to that list are not seen until a new adapter is
 * built. getView recycles rows through a BottomSheetDialogViewHolder kept in the view tag. One
 * shared listener turns a user press on a toggle into the unfollow dialog, and the dialog's
 * callback redraws all rows.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.engagement.SocketRoomManager;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used to show the list of viewers of a live stream, each with a follow toggle
 */
public class ConcurrentViewerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null after construction: it is either a fresh ArrayList or the immutable
     * Collections.emptyList().
     */
    private List<TimedChatUser> viewers; // exclude current user from this list

    /**
     * Created on the first getView and reused for every row; it reads the viewer from the button's
     * tag instead of capturing a position.
     */
    private CompoundButton.OnCheckedChangeListener followCheckedListener;

    public ConcurrentViewerAdapter(Context context, SocketRoomManager roomManager) {
        this.context = context;

        // A null room manager or a null recycler adapter both end in a null list, which
        // updateViewers treats as empty.
        ConcurrentViewerRecyclerAdapter viewerRecyclerAdapter = roomManager != null ? roomManager.getViewersAdapter() : null;
        SortedList<TimedChatUser> viewersList = viewerRecyclerAdapter != null ? viewerRecyclerAdapter.getViewers() : null;

        updateViewers(viewersList);
    }

    private void updateViewers(SortedList<TimedChatUser> viewersList) {
        // Example: a source of [A, me, B] gives viewers [A, B] in the source order, which is
        // sorted by user id; a null or empty source gives the immutable empty list, so nothing can
        // be added to it.
        if (viewersList != null && viewersList.size() > 0) {
            viewers = new ArrayList<>();
            for (int i = 0; i < viewersList.size(); i++) {
                if (!UserSession.isCurrentUserId(viewersList.get(i).getUserId())) {
                    viewers.add(viewersList.get(i));
                }
            }
        } else {
            viewers = Collections.emptyList();
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return getViewers().size();
    }

    private List<TimedChatUser> getViewers() {
        return viewers;
    }

    @Override
    public Object getItem(int position) {
        return viewers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered, passing the parent for layout params
        // without attaching to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_user_follow_tb, parent, false);
        }

        BottomSheetDialogViewHolder vh;

        // A recycled row already carries its holder in the tag, so view lookups happen only once
        // per row.
        if (convertView.getTag() instanceof BottomSheetDialogViewHolder) {
            vh = (BottomSheetDialogViewHolder) convertView.getTag();
        } else {
            vh = new BottomSheetDialogViewHolder(convertView);
            convertView.setTag(vh);
        }

        final TimedChatUser viewer = (TimedChatUser) getItem(position);

        // The snapshot already excludes the current user, so this is normally false; if the lookup
        // throws, it is logged and the toggle stays visible.
        boolean isCurrentUserId = false;
        try {
            isCurrentUserId = UserSession.isCurrentUserId(viewer.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        String avatarUrl = viewer.getAvatarUrl();

        if (vh.userAvatarIv != null) {
            ImageLoader.loadImage(vh.userAvatarIv, avatarUrl, 3);
        }
        if (vh.userNameTv != null) {
            vh.userNameTv.setText(viewer.getNickname());
        }

        if (vh.userFollowTb != null) {
            // The checked state is read from FollowCache on every bind, so a recycled row never
            // keeps the previous viewer's state. The previously attached listener may fire here,
            // but it ignores changes when the button is not pressed.
            vh.userFollowTb.setChecked(FollowCache.getInstance().isFollowing(viewer.getUserId()));
            // The tag is how the shared listener learns which viewer the toggle belongs to.
            vh.userFollowTb.setTag(viewer);
            vh.userFollowTb.setVisibility(!isCurrentUserId ? View.VISIBLE : View.GONE);
            vh.userFollowTb.setOnCheckedChangeListener(getFollowListener(parent));
        }

        return convertView;
    }

    /**
     * Builds the listener once and returns that same instance on later calls.
     */
    private CompoundButton.OnCheckedChangeListener getFollowListener(final ViewGroup parent) {
        if (followCheckedListener == null) {
            followCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The isPressed check lets only user taps through, so setChecked calls made
                    // during binding never open the dialog.
                    if (buttonView.isPressed() && buttonView.getTag() instanceof TimedChatUser) {
                        TimedChatUser user = (TimedChatUser) buttonView.getTag();

                        UnfollowDialog.show(getContext(), user.toCompactUser(), new UnfollowDialog.UnfollowCallback() {
                            @Override
                            public void onToggleDone() {
                                // Redraws every row so that each toggle re-reads FollowCache after
                                // the dialog finishes.
                                ConcurrentViewerAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
        }
        return followCheckedListener;
    }
}
