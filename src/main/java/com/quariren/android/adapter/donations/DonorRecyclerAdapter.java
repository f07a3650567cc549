/*
 * Lists the donors of an account or a stream, or a single placeholder row when there are none.
 * getItemCount and getItemViewType decide between the two: an empty list gives one
 * TEEVY_PLACEHOLDER item built from an empty state chosen by captionType, and otherwise there is
 * one DONOR item per donor. View types travel as enum ordinals and are mapped back with
 * fromOrdinal. One checked listener, created in the constructor, turns a user press on a donor's
 * follow toggle into the unfollow dialog and redraws the list afterwards.
 */
package com.quariren.android.adapter.donations;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quariren.android.R;
import com.quariren.android.adapter.chat.EmptyViewHolder;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.model.empty.CustomEmptyState;
import com.quariren.android.model.empty.EmptyState;
import com.quariren.domain.mapper.CompactUserMapper;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.Donor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class DonorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May start null; getDonors replaces null with an empty list on first access, so the rest of
     * the class never sees null.
     */
    private List<Donor> donors;
    private Activity activity;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private EmptyState emptyState;

    /**
     * Row kinds; their ordinals are the view type ints that RecyclerView passes back.
     */
    public enum ViewType {
        DONOR,
        TEEVY_PLACEHOLDER,
        UNDEFINED;

        /**
         * Scans the values linearly, so an ordinal outside the enum, e.g. -1 or 5, gives UNDEFINED
         * instead of throwing.
         */
        public static ViewType fromOrdinal(int ord) {
            ViewType[] v = values();
            for (ViewType type:v) {
                if (type.ordinal() == ord) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    public DonorRecyclerAdapter(Activity context, List<Donor> donors, View.OnClickListener clickListener, int captionType) {
        this.activity = context;
        this.clickListener = clickListener;
        this.donors = donors;
        this.checkedListener = createCheckedListener();
        // populate the no_content sub and sup title messages
        int titleResId = 0;
        int captionResId = 0;
        switch (captionType) {
            case 0:
                captionResId = R.string.empty_account_donation_sub_tv;
                titleResId = R.string.empty_account_donation_sup_tv;
                break;
            case 1:
                titleResId = R.string.empty_user_donation_sup_tv;
                break;
            case 2:
                captionResId = R.string.empty_account_stream_donation_sub_tv;
                titleResId = R.string.empty_account_stream_donation_sup_tv;
                break;
            case 3:
                titleResId = R.string.empty_user_stream_donation_sup_tv;
                break;
        }
        // Built once here; only the placeholder row reads it, in onBindViewHolder.
        emptyState = new CustomEmptyState(R.drawable.no_donation_yet, titleResId, captionResId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        ViewType type = ViewType.fromOrdinal(viewType);
        switch (type) {
            case DONOR:
                holder = new DonorViewHolder(
                        LayoutInflater.from(activity).inflate(DonorViewHolder.getLayoutRes(), parent, false),
                        clickListener
                );
                break;
            case TEEVY_PLACEHOLDER:
                holder = new NoContentViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(NoContentViewHolder.getLayoutRes(), parent, false)
                );
                break;
            case UNDEFINED:
                // just return an EmptyViewHolder, who cares
                holder = new EmptyViewHolder(parent);
                break;
            default:
                throw new IllegalStateException("This type is not supported : " + type);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = ViewType.fromOrdinal(getItemViewType(position));
        switch (type) {
            case DONOR:
                // The bounds check keeps a stale position from reading past the end of the list.
                if (position < getDonors().size()) {
                    Donor donor = getDonors().get(position);
                    DonorViewHolder donorHolder = (DonorViewHolder) holder;
                    donorHolder.bind(donor, position, checkedListener);
                }
                break;
            case TEEVY_PLACEHOLDER:
                if (holder instanceof NoContentViewHolder) {
                    NoContentViewHolder.bindHolder((NoContentViewHolder) holder, emptyState);
                }
                break;
            default:
                // do nothing
        }
    }

    @Override
    public int getItemCount() {
        // Example: three donors give 3 rows, and zero donors give 1 placeholder row, matching the
        // empty check in getItemViewType.
        if (getDonors().size() > 0) {
            return getDonors().size();
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check has to come first, because otherwise position 0 of an empty list would
        // be read.
        if (getDonors().size() == 0) {
            return ViewType.TEEVY_PLACEHOLDER.ordinal();
        }

        // A null entry in the donor list gives UNDEFINED, which gets an EmptyViewHolder and no
        // binding.
        if (getDonorAt(position) != null) {
            return ViewType.DONOR.ordinal();
        }

        return ViewType.UNDEFINED.ordinal();
    }

    private Donor getDonorAt(int position) {
        return getDonors().get(position);
    }

    @Nonnull
    private List<Donor> getDonors() {
        // Lazy creation also covers a null list passed to the constructor.
        if (donors == null) {
            donors = new ArrayList<>();
        }
        return donors;
    }

    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user presses open the dialog, so checked changes made while binding are
                // ignored; the donor has to be in the toggle's tag.
                if (buttonView.isPressed() && buttonView.getTag() instanceof Donor) {
                    Donor donor = (Donor) buttonView.getTag();
                    CompactUser user = CompactUserMapper.toCompactUser(donor.getUser());

                    UnfollowDialog.show(getContext(), user, new UnfollowDialog.UnfollowCallback() {
                        @Override
                        public void onToggleDone() {
                            // Redraws every row when the dialog finishes so that the toggles show
                            // the new follow state.
                            DonorRecyclerAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }
        };
    }

    /**
     * The activity serves as the context for the unfollow dialog.
     */
    public Context getContext() {
        return activity;
    }
}
