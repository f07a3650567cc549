/*
 * Shows one user entry with name, avatar and follower count, and can back either a vertical or a
 * horizontal layout. The constructor looks up the views by hand. bindTopUser is static and fills a
 * given holder, catching and logging any failure so that one bad user does not break the list.
 */
package com.quariren.android.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.sdk.model.User;

public class TopUserViewHolder extends RecyclerView.ViewHolder {

    private final View container;
    private final TextView nameView;
    private final ImageView avatarView;
    private final TextView followersView;

    public TopUserViewHolder(View itemView) {
        super(itemView);

        // Views are found once per holder and kept in final fields, so both layouts are expected
        // to define these ids. A missing id leaves its field null, and bind then fails into its
        // catch.
        container = itemView.findViewById(R.id.item_top);

        nameView = (TextView) itemView.findViewById(R.id.item_top_name);
        avatarView = (ImageView) itemView.findViewById(R.id.item_top_avatar);
        followersView = (TextView) itemView.findViewById(R.id.item_top_followers);
    }

    public static void bindTopUser(Context context, TopUserViewHolder viewHolder,
                                   View.OnClickListener listener, User user, int index) {
        try {
            viewHolder.container.setOnClickListener(listener);
            viewHolder.container.setTag(user);

            viewHolder.nameView.setText(user.getDisplayName());
            // intValue narrows the follower total, then Math.max with 0L clamps a negative count
            // to zero before formatting: -5 shows as 0, while 1500 passes through as 1500.
            viewHolder.followersView.setText(NumberFormatter.formatCompact(
                    Math.max(0L, user.getStatistics().getTotalFollowerUsers().intValue())));

            ImageLoader.loadImage(viewHolder.avatarView,
                    user.getProfile().getAvatar().getMediumSquare(), 3);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public static int getLayoutId() {
        return R.layout.item_top;
    }

    public static int getHorizontalLayoutId() {
        return R.layout.item_top_horizontal;
    }

}
