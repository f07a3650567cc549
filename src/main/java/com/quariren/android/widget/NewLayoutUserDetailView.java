/*
 * A profile header view that inflates the user_detail layout into itself, binds its child views
 * through ButterKnife and offers setters that push text, counts, visibility and enabled state into
 * them. Taps on the avatar, name, buttons and count areas reach the annotated handlers here, which
 * forward them to an optional ClickListener; with no listener set, every event is ignored. Blocked
 * state is shown by switching which of the mute, block and unblock buttons are visible.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.sdk.model.UserProfile;

public class NewLayoutUserDetailView extends ConstraintLayout {

    @BindView(R.id.userDetailAvatar)
    ImageView avatarImageView;

    @BindView(R.id.userDetailReportButton)
    TextView reportButton;

    @BindView(R.id.userDetailName)
    TextView name;

    @BindView(R.id.userDetailFollowButton)
    ToggleButton followButton;

    @BindView(R.id.userDetailMyWalletButton)
    Button myWalletButton;

    @BindView(R.id.userDetailUnblockButton)
    Button unblockButton;

    @BindView(R.id.userDetailBlockButton)
    Button blockButton;

    @BindView(R.id.userDetailMuteButton)
    Button muteButton;

    @BindView(R.id.userDetailLanguage)
    TextView language;

    @BindView(R.id.userDetailTotalViewsCount)
    TextView totalViewsCount;

    @BindView(R.id.userDetailStreamsCount)
    TextView streamsCount;

    @BindView(R.id.userDetailBio)
    TextView bio;

    @BindView(R.id.userDetailFollowingsCount)
    TextView followingsCount;

    @BindView(R.id.userDetailFollowings)
    View followings;

    @BindView(R.id.userDetailFollowersCount)
    TextView followersCount;

    @BindView(R.id.userDetailFollowers)
    View followers;

    @BindView(R.id.userDetailTopDonorsContainer)
    ViewGroup topDonorsContainer;

    /**
     * Single receiver for all forwarded events; it is null until setClickListener is called, and
     * setting null again silences them.
     */
    private ClickListener clickListener;

    public NewLayoutUserDetailView(Context context) {
        super(context);
        init();
    }

    public NewLayoutUserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewLayoutUserDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout has to be inflated into this view before bind, because binding looks up each
        // annotated id among the inflated children and fails if one is missing.
        inflate(getContext(), R.layout.user_detail, this);
        ButterKnife.bind(this);
    }

    public void setName(String string) {
        name.setText(string);
    }

    /**
     * The avatar is enabled along with the name because both trigger onNameClicked; the name
     * colour switches to blue when enabled and to dark grey otherwise.
     */
    public void setNameEnabled(boolean enabled) {
        name.setEnabled(enabled);
        avatarImageView.setEnabled(enabled);
        name.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.blue : R.color.dark_grey));
    }

    public void setStreamsCount(int count) {
        streamsCount.setText(formatCount(count));
    }

    public void setTotalViewsCount(int count) {
        totalViewsCount.setText(formatCount(count));
    }

    public void setFollowersCount(int count) {
        followersCount.setText(formatCount(count));
    }

    public void setFollowingsCount(int count) {
        followingsCount.setText(formatCount(count));
    }

    private String formatCount(int count) {
        // Negative counts are clamped to 0 before compact formatting, so -3 shows the same as 0.
        return NumberFormatter.formatCompact(Math.max(0L, count));
    }

    public void setLanguageVisible(boolean visible) {
        language.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLanguage(String name, UserProfile.GenderEnum gender) {
        language.setText(name);
        // A null gender throws NullPointerException at this switch, after the text is already set;
        // a value without a case leaves the previous start drawable in place.
        switch (gender) {
            case FEMALE:
                language.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender_female_darkgrey_24dp, 0, 0, 0);
                break;
            case MALE:
                language.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender_male_darkgrey_24dp, 0, 0, 0);
                break;
            case UNKNOWN:
                language.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_black_24_dp, 0, 0, 0);
        }
    }

    public void setBioVisible(boolean visible) {
        bio.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBio(String string) {
        bio.setText(string);
    }

    public void setAvatar(String avatarUrl) {
        ImageLoader.loadImage(avatarImageView, avatarUrl, 3);
    }

    public void setFollowButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, and disabling it
        // stops a hidden button from being toggled.
        followButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        followButton.setEnabled(visible);
    }

    public void setMyWalletButtonVisible(boolean visible){
        myWalletButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFollowButtonChecked(boolean checked) {
        followButton.setChecked(checked);
    }

    /**
     * After this call only one group is visible: mute and block for an unblocked user, unblock for
     * a blocked one.
     */
    public void setUserBlocked(boolean blocked) {
        setMuteButtonVisible(!blocked);
        setBlockButtonVisible(!blocked);
        setUnblockButtonVisible(blocked);
    }

    public void setMuteButtonVisible(boolean visible) {
        muteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBlockButtonVisible(boolean visible) {
        blockButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setUnblockButtonVisible(boolean visible) {
        unblockButton.setVisibility(
            visible ? VISIBLE : GONE);
    }

    public void setReportButtonVisible(boolean visible) {
        reportButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopDonorsVisible(boolean visible) {
        topDonorsContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Avatar and name share this handler, so a tap on either reports onNameClicked.
     */
    @OnClick({R.id.userDetailAvatar, R.id.userDetailName})
    void onNameClicked() {
        if (clickListener != null) {
            clickListener.onNameClicked();
        }
    }

    @OnClick(R.id.userDetailMyWalletButton)
    void onMyWalletClicked(){
        if (clickListener != null) {
            clickListener.onMyWalletClicked();
        }
    }

    @OnCheckedChanged(R.id.userDetailFollowButton)
    void onFollowButtonCheckedChanged(CompoundButton button, boolean checked) {
        // isPressed filters out checked changes made in code, such as setFollowButtonChecked, so
        // only touches on the button reach the listener.
        if (clickListener != null && button.isPressed()) clickListener.onFollowCheckedChanged();
    }

    @OnClick(R.id.userDetailFollowings)
    void onFollowingsClicked() {
        if (clickListener != null) {
            clickListener.onFollowingsClicked();
        }
    }

    @OnClick(R.id.userDetailFollowers)
    void onFollowersClicked() {
        if (clickListener != null) {
            clickListener.onFollowersClicked();
        }
    }

    @OnClick(R.id.userDetailTopDonorsContainer)
    void onTopDonorsClicked() {
        if (clickListener != null) {
            clickListener.onTopDonorsClicked();
        }
    }

    @OnClick(R.id.userDetailReportButton)
    void onReportClicked() {
        if (clickListener != null){
            clickListener.onReportClicked();
        }
    }

    @OnClick(R.id.userDetailMuteButton)
    void onMuteButtonClicked(View v) {
        if (clickListener != null){
            clickListener.onMuteClicked(v);
        }
    }

    @OnClick(R.id.userDetailBlockButton)
    void onBlockButtonClicked(View v) {
        if (clickListener != null){
            clickListener.onBlockClicked(v);
        }
    }

    @OnClick(R.id.userDetailUnblockButton)
    void onUnblockButtonClicked(View v) {
        if (clickListener != null){
            clickListener.onUnblockClicked(v);
        }
    }

    /**
     * onFollowCheckedChanged carries no checked state; only the three block-related callbacks
     * receive the tapped view.
     */
    public interface ClickListener {
        void onNameClicked();
        void onMyWalletClicked();
        void onFollowingsClicked();
        void onFollowersClicked();
        void onTopDonorsClicked();
        void onFollowCheckedChanged();
        void onReportClicked();
        void onMuteClicked(View v);
        void onBlockClicked(View v);
        void onUnblockClicked(View v);
    }

    /**
     * The count text and its container are switched together; a disabled container no longer
     * delivers clicks to onFollowingsClicked.
     */
    public void setFollowingsEnabled(boolean enabled) {
        followingsCount.setEnabled(enabled);
        followings.setEnabled(enabled);
    }

    public void setFollowersEnabled(boolean enabled) {
        followersCount.setEnabled(enabled);
        followers.setEnabled(enabled);
    }
}
