/*
 * Shows a user profile: avatar, name, counts, gender and language, bio, wallet figures and one
 * action button. initView inflates the layout and binds the annotated fields and click handlers,
 * and callers then fill the view through the setters. Most clicks are forwarded to a single
 * ClickListener when one is set, while the add-story button acts on its own. setUserType picks the
 * action button's label, background and callback from one index, and enables the wallet and edit
 * controls only for the user's own profile.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.UserProfile;

import java.text.NumberFormat;

/**
 * View displaying details of a user profile.
 */
public class UserDetailView extends ConstraintLayout {

    /**
     * Indexed by userType: wallet, unblock, unfollow and follow labels for 0 to 3. This array and
     * actionBackgrounds must keep the same length and order as the switch in
     * onActionButtonClicked.
     */
    @StringRes
    public static final int[] actionLabels = {
            R.string.nl_profile_my_wallet,
            R.string.nl_unblock_word_btn,
            R.string.app_profile_screen_button_unfollow_action,
            R.string.app_profile_screen_button_follow_action
    };

    /**
     * The background for each userType; only index 2, the unfollow state, uses the checked toggle
     * drawable.
     */
    @DrawableRes
    public static final int[] actionBackgrounds = {
            R.drawable.newlayout_follow_toggle_large_default,
            R.drawable.newlayout_follow_toggle_large_default,
            R.drawable.newlayout_follow_toggle_large_checked_default,
            R.drawable.newlayout_follow_toggle_large_default
    };

    @BindView(R.id.profileAvatar)
    ImageView avatarImageView;

    @BindView(R.id.profileSettings)
    ImageView editButton;

    @BindView(R.id.profileName)
    TextView name;

    @BindView(R.id.profileDiamonds)
    TextView diamondsButton;

    @BindView(R.id.profileCoins)
    TextView coins;

    @BindView(R.id.profileEarnings)
    View earnings;

    @BindView(R.id.profileGenderAndLanguage)
    TextView genderAndLanguage;

    @BindView(R.id.profileViewsCount)
    TextView totalViewCount;

    @BindView(R.id.profileStreamCount)
    TextView streamCount;

    @BindView(R.id.profileWhatIlike)
    TextView bio;

    @BindView(R.id.profileFollowingCount)
    TextView followingsCount;

    @BindView(R.id.profileFollowerCount)
    TextView followersCount;

    @BindView(R.id.profileActionButton)
    TextView actionButton;

    @BindView(R.id.addStoryButton)
    TextView addStoryButton;

    @BindView(R.id.profileTopDonators)
    View profileTopDonors;

    /**
     * Receives forwarded clicks; while it is null, every forwarded click is dropped.
     */
    private ClickListener clickListener;

    // Index into actionLabels / actionBackgrounds; 0 is the user's own profile.
    private int userType = 3;

    /**
     * The last diamonds value shown, boxed so that null means nothing has been shown yet and the
     * first setDiamondsCount call always writes the text.
     */
    private Double diamondsCount;

    /**
     * Every constructor ends in initView, so the bound fields are ready as soon as construction
     * returns.
     */
    public UserDetailView(Context context) {
        super(context);
        initView();
    }

    public UserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @OnClick(R.id.profileName)
    void onNameClicked() {
        if (clickListener != null) {
            clickListener.onNameClicked();
        }
    }

    @OnClick(R.id.profileFollowingContainer)
    void onFollowingClicked() {
        if (clickListener != null) {
            clickListener.onFollowingClicked();
        }
    }

    @OnClick(R.id.profileFollowersContainer)
    void onFollowersClicked() {
        if (clickListener != null) {
            clickListener.onFollowersClicked();
        }
    }

    @OnClick(R.id.profileTopDonators)
    void onTopDonorsClicked() {
        if(clickListener != null) {
            clickListener.onTopDonorsClicked();
        }
    }

    @OnClick(R.id.profileDiamonds)
    void onDiamondsClicked() {
        if (clickListener != null) {
            clickListener.onDiamondsClicked();
        }
    }

    @OnClick(R.id.profileCoins)
    void onCoinsClicked() {
        if (clickListener != null) {
            clickListener.onCoinsClicked();
        }
    }

    @OnClick(R.id.profileEarnings)
    void onEarningsClicked() {
        if (clickListener != null) {
            clickListener.onEarningsClicked();
        }
    }

    @OnClick(R.id.profileSettings)
    void onEditButtonClicked() {
        if (clickListener != null) {
            clickListener.onEditClicked();
        }
    }

    @OnClick(R.id.profileStreamCount)
    void onStreamCountClicked() {
        if (clickListener != null) {
            clickListener.onStreamCountClicked();
        }
    }

    /**
     * Types 2 and 3 share onFollowToggleClicked, so the listener must know which way to toggle; a
     * type outside 0 to 3 does nothing. Until setUserType runs, the default 3 routes clicks to the
     * follow toggle.
     */
    @OnClick(R.id.profileActionButton)
    void onActionButtonClicked() {
        if (clickListener != null) {
            switch (userType) {
                case 0:
                    clickListener.onWalletClicked();
                    break;
                case 1:
                    clickListener.onUnblockClicked();
                    break;
                case 2:
                case 3:
                    clickListener.onFollowToggleClicked();
                    break;
            }
        }
    }

    /**
     * Works without a listener: it logs a story-creation event tagged with the profile screen,
     * then opens the story creator directly.
     */
    @OnClick(R.id.addStoryButton)
    void onAddStoryClicked() {
        AnalyticsRegistry.INSTANCE.getTracker().track(new StoryEvent.CreateEvent(StoryEvent.CreateEvent.Screen.PROFILE));
        IntentLauncher.startStoryCreator(getContext());
    }

    /**
     * Binding must follow inflation, because the lookups search this view's new children for the
     * layout's ids and fail if a required one is missing.
     */
    private void initView() {
        inflate(getContext(), R.layout.user_profile, this);
        ButterKnife.bind(this);
    }

    /**
     * Newlines become spaces so the name shows on one line, e.g. "Ann\nLee" becomes "Ann Lee".
     */
    public void setName(String name) {
        this.name.setText(name.replace("\n", " "));
    }

    public void setNameEnabled(boolean enable) {
        name.setEnabled(enable);
    }

    public void setEditButtonVisible(boolean visible) {
        editButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setStreamsCount(int count) {
        streamCount.setText(formatCount(count));
    }

    public void setTotalViewsCount(int count) {
        totalViewCount.setText(formatCount(count));
    }

    public void setFollowersCount(int count) {
        followersCount.setText(formatCount(count));
    }

    public void setFollowingsCount(int count) {
        followingsCount.setText(formatCount(count));
    }

    /**
     * Negative counts are clamped to 0 before formatting, so -5 shows as 0; the 0L widens the
     * count to long.
     */
    private String formatCount(int count) {
        return NumberFormatter.formatCompact(Math.max(0L, count));
    }

    public void setGenderAndLanguageVisible(boolean visible){
        genderAndLanguage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAddStoryVisible(boolean visible) {
        addStoryButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopDonorsVisible(boolean visible) {
        profileTopDonors.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The text is always set, but the start drawable changes only for the three listed genders;
     * any other value keeps the previous icon.
     */
    public void setGenderAndLanguage(String languageFullName, UserProfile.GenderEnum gender) {
        genderAndLanguage.setText(languageFullName);
        switch (gender){
            case FEMALE:
                genderAndLanguage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender_female_darkgrey_24dp, 0, 0, 0);
                break;
            case MALE:
                genderAndLanguage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender_male_darkgrey_24dp, 0, 0, 0);
                break;
            case UNKNOWN:
                genderAndLanguage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_language_black_24_dp, 0, 0, 0);
                break;
        }
    }

    public void setBioVisible(boolean visible) {
        bio.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBio(String bio) {
        this.bio.setText(bio);
    }

    /**
     * Rewrites the text only when the value changes. The integer format rounds half to even and
     * groups by the default locale, e.g. 1234.6 shows as 1,235 in an English locale.
     */
    public void setDiamondsCount(double count) {
        if (diamondsCount == null || diamondsCount != count) {
            diamondsCount = count;
            diamondsButton.setText(NumberFormat.getIntegerInstance().format(count));
        }
    }

    public void setCoinsVisible(boolean visible) {
        coins.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDiamondsVisible(boolean visible) {
        diamondsButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEarningsVisible(boolean visible) {
        earnings.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Zero or a negative count shows the buy-coins label instead of a number.
     */
    public void setCoinsCount(double count) {
        if (count > 0) {
            coins.setText(NumberFormat.getIntegerInstance().format(count));
        } else {
            coins.setText(R.string.word_buy_coins);
        }
    }

    public void setAvatar(Avatar avatar) {
        ImageLoader.loadImage(avatarImageView, avatar.getLargeSquare(), 2);
    }

    /**
     * userType must be 0 to 3. It is stored before the array lookups, so an out-of-range value is
     * kept and then throws ArrayIndexOutOfBoundsException.
     */
    public void setUserType(int userType) {
        this.userType = userType;
        actionButton.setText(actionLabels[userType]);
        actionButton.setBackgroundResource(actionBackgrounds[userType]);

        // Only type 0 enables the diamonds, coins, earnings and edit controls; every other type
        // disables them, whatever their visibility.
        final boolean isSelf = userType == 0;
        diamondsButton.setEnabled(isSelf);
        coins.setEnabled(isSelf);
        editButton.setEnabled(isSelf);
        earnings.setEnabled(isSelf);
    }

    /**
     * Replaces any earlier listener; null turns forwarding off.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callbacks for the profile's clickable parts. onWalletClicked, onUnblockClicked and
     * onFollowToggleClicked all come from the one action button, chosen by userType.
     */
    public interface ClickListener {
        void onNameClicked();
        void onEditClicked();
        void onFollowersClicked();
        void onFollowingClicked();
        void onDiamondsClicked();
        void onCoinsClicked();
        void onEarningsClicked();
        void onTopDonorsClicked();
        void onWalletClicked();
        void onFollowToggleClicked();
        void onUnblockClicked();
        void onStreamCountClicked();
    }
}
