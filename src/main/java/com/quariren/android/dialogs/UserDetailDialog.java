/*
 * Shows a chat user's profile in a bottom sheet. The constructor inflates the layout and uses the
 * display mode to decide which actions are visible. It then starts a fetch whose callback fills in
 * statistics, language, bio and the follow button through bindUser. The `user` field stays null
 * until that fetch binds a profile, so the handlers that read it check it first. Taps on the
 * detail view go through createListener, either to the caller's UserActionListener (usually
 * dismissing the sheet) or, for block, mute and unblock, to RelationManager after a confirmation
 * dialog. The sheet appears only when show2 is called.
 */
package com.quariren.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.engagement.blacklist.BlacklistCache;
import com.quariren.android.engagement.blacklist.RelationManager;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.DialogUtils;
import com.quariren.android.utils.LanguageNameUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;
import com.quariren.android.widget.NewLayoutUserDetailView;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.mapper.CompactUserMapper;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserStatistics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDetailDialog implements DismissableDialog {

    /**
     * Built from the shared session graph; only loadUser uses it.
     */
    private final UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

    /**
     * Attached as the positive button of the report confirmation in onReportClicked. It notifies
     * the listener if one was given, then closes the whole sheet, not just the alert.
     */
    private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE && listener != null) {
                listener.onLoadFinished();
            }

            dismiss();
        }
    };

    /**
     * Taken from the chat user in the constructor; isCurrentUser compares it with the session's
     * user.
     */
    private Long userId;

    /**
     * Null until loadUser's callback binds a profile. It stays null for guests and failed loads,
     * which keeps the follow button hidden and the profile taps inert.
     */
    private User user;

    private BottomSheetDialog dialog;

    private NewLayoutUserDetailView detailView;

    private View progressView;

    /**
     * Optional; every use in this class is null-guarded, and without it the report button is never
     * shown.
     */
    private UserActionListener listener;

    /**
     * The whole body is wrapped in one try, so a failure part way through is only logged. It can
     * leave dialog or the views null, which is why dismiss and isShowing check for null and show2
     * catches its own errors.
     */
    public UserDetailDialog(final Context ctx, final ChatUser chatUser,
                            UserActionListener listener, int displayMode) {
        try {
            this.userId = chatUser.getUserId();

            // modes 3 and 4 enable the profile actions, modes 1 and 2 show the sheet fullscreen
            final boolean isAudience = displayMode == 3 || displayMode == 4;
            final boolean isFullscreen = displayMode == 1 || displayMode == 2;

            // Reads userId, so it must come after the assignment above.
            boolean isCurrentUser = isCurrentUser();
            boolean isTopDonorsEnabled = ConfigurationManager.getInstance().getConfiguration().getWalletConfiguration().isEnabled();

            LayoutInflater inflater = LayoutInflater.from(ctx);
            View root = inflater.inflate(R.layout.bottom_dialog_sheet_chat_user_info_panel, null);

            this.listener = listener;

            dialog = new BottomSheetDialog(ctx);
            dialog.setContentView(root);

            if (isFullscreen && dialog.getWindow() != null) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            detailView = root.findViewById(R.id.chat_user_detail);

            progressView = root.findViewById(R.id.progressBarCounters);

            // Top donors need both mode 3 and an enabled wallet configuration; mode 4 is an
            // audience mode but never shows it.
            detailView.setTopDonorsVisible(displayMode == 3 && isTopDonorsEnabled);

            // Reporting is offered only in mode 3, only for someone other than the current user,
            // and only when a listener exists to receive the report.
            detailView.setReportButtonVisible(this.listener != null && !isCurrentUser && displayMode == 3);

            detailView.setName(chatUser.getNickname());
            detailView.setAvatar(chatUser.getAvatarUrl());

            detailView.setClickListener(createListener(ctx, isAudience));

            // Hidden again in every onResponse branch; on a transport failure showError cancels
            // the sheet instead.
            progressView.setVisibility(View.VISIBLE);

            // Asynchronous. For a guest it toasts an error and cancels the sheet immediately,
            // without a request.
            loadUser(chatUser);

            // Runs before any profile is loaded, so the follow button starts hidden; bindUser
            // calls it again once `user` is set.
            updateFollowButton();

            // Moderation buttons appear only in mode 1 for another user. If the blacklist lookup
            // throws, the user is treated as not hidden so the sheet still opens.
            if (displayMode == 1 && !isCurrentUser) {
                boolean isHiddenUser;
                try {
                    isHiddenUser = BlacklistCache.getInstance().isHidden(chatUser.getUserId());
                } catch (Exception e) {
                    isHiddenUser = false;
                    logError(e);
                }

                detailView.setUserBlocked(isHiddenUser);
            } else {
                detailView.setMuteButtonVisible(false);
                detailView.setBlockButtonVisible(false);
                detailView.setUnblockButtonVisible(false);
            }

            // Enables these taps only in modes 3 and 4; the click handlers check isAudience again
            // before acting.
            detailView.setNameEnabled(isAudience);
            detailView.setFollowingsEnabled(isAudience);
            detailView.setFollowersEnabled(isAudience);

            detailView.setMyWalletButtonVisible(isAudience && isCurrentUser);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public void dismiss() {
        // dialog can be null if the constructor failed before creating it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public DismissableDialog show2() {
        try {
            dialog.show();
        } catch (Exception e) {
            logError(e);
        }

        return this;
    }

    public BottomSheetDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Fetches the full profile for the chat user and binds it, or cancels the sheet on error.
     */
    private void loadUser(final ChatUser chatUser) {
        Callback<UserByUserIdResponseBody> callback = new Callback<UserByUserIdResponseBody>() {
            @Override
            public void onResponse(Call<UserByUserIdResponseBody> call, Response<UserByUserIdResponseBody> response) {
                UserByUserIdResponseBody body = response.body();

                // A successful response with a body binds the server profile. A 403 binds
                // chatUser.toUser() so the sheet still shows basic data. Anything else, such as a
                // 500 or a success with no body, is routed to onFailure, which logs, toasts and
                // cancels.
                if (response.isSuccessful() && body != null) {
                    bindUser(body);
                } else if (403 == response.code()) {
                    bindUser(chatUser.toUser());
                } else {
                    onFailure(call, ErrorMapper.fromResponse(response));
                }

                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<UserByUserIdResponseBody> call, Throwable t) {
                logError(t);

                showError();
            }
        };

        // Guests skip the request entirely and go straight to the error path.
        if (chatUser.isGuest()) {
            showError();
        } else {
            userRepository.getUser3(chatUser.getUserId(), callback);
        }
    }

    /**
     * Uses cancel rather than dismiss and catches errors, since getDialog() may return null when
     * construction failed.
     */
    private void showError() {
        try {
            Toaster.showToast(getDialog().getContext(), R.string.an_error_occurred);

            getDialog().cancel();
        } catch (Exception e) {
            logError(e);
        }
    }

    private void updateFollowButton() {
        // Hidden on the user's own profile and until a profile is bound; the checked state comes
        // from FollowCache.
        detailView.setFollowButtonVisible(!isCurrentUser() && user != null);
        detailView.setFollowButtonChecked(isFollowing());
    }

    /**
     * Called only after onBlockClicked has confirmed `user` is non-null. On success the sheet
     * closes and a toast confirms; on failure the sheet stays open with an error toast.
     */
    private void blockUser(final View v) {
        RelationManager.getInstance().block(user.getId(), new RelationManager.RelationCallback() {
            @Override
            public void onSuccess() {
                dismiss();

                Toaster.showToast(v.getContext(), R.string.block_user_success);
            }

            @Override
            public void onFailure2() {
                Toaster.showToast(v.getContext(), R.string.an_error_occurred);
            }
        });
    }

    /**
     * Same flow as blockUser, using the mute relation and its own success message.
     */
    private void muteUser(final View v) {
        RelationManager.getInstance().mute(user.getId(), new RelationManager.RelationCallback() {
            @Override
            public void onSuccess() {
                dismiss();

                Toaster.showToast(v.getContext(), R.string.mute_user_success);
            }

            @Override
            public void onFailure2() {
                Toaster.showToast(v.getContext(), R.string.an_error_occurred);
            }
        });
    }

    /**
     * Chosen from onUnblockClicked when the user is not in the blocked list; dismisses and toasts
     * on success.
     */
    private void unmuteUser(final View v) {
        RelationManager.getInstance().unmute(user.getId(), new RelationManager.RelationCallback() {
            @Override
            public void onSuccess() {
                dismiss();

                Toaster.showToast(v.getContext(), R.string.unmute_user_btn);
            }

            @Override
            public void onFailure2() {
                Toaster.showToast(v.getContext(), R.string.an_error_occurred);
            }
        });
    }

    /**
     * Chosen from onUnblockClicked when BlacklistCache reports the user as blocked.
     */
    private void unblockUser(final View v) {
        RelationManager.getInstance().unblock(user.getId(), new RelationManager.RelationCallback() {
            @Override
            public void onSuccess() {
                dismiss();

                Toaster.showToast(v.getContext(), R.string.unblock_user_success);
            }

            @Override
            public void onFailure2() {
                Toaster.showToast(v.getContext(), R.string.an_error_occurred);
            }
        });
    }

    /**
     * Stores the profile before anything else so that updateFollowButton and the click handlers
     * see it.
     */
    private void bindUser(User user) {
        this.user = user;

        UserStatistics stats = this.user.getStatistics();

        // Total views add live and VOD counts as ints; for example 120 live and 30 VOD views show
        // as 150.
        detailView.setTotalViewsCount(stats.getTotalLiveViews().intValue() + stats.getTotalVodViews().intValue());

        detailView.setFollowersCount(stats.getTotalFollowerUsers());
        detailView.setFollowingsCount(stats.getTotalFollowedUsers());

        detailView.setStreamsCount(stats.getTotalStreams());

        String languageDisplayName = LanguageNameUtils.getLanguageDisplayName(this.user.getProfile().getLanguage());

        // The language row is hidden when no display name resolves for the profile's language;
        // otherwise it shows together with the gender.
        if (TextUtils.isEmpty(languageDisplayName)) {
            detailView.setLanguageVisible(false);
        } else {
            detailView.setLanguageVisible(true);

            detailView.setLanguage(languageDisplayName, this.user.getProfile().getGender());
        }

        updateFollowButton();

        // TextUtils.isEmpty treats a null biography as empty, so both cases hide the bio row.
        if (TextUtils.isEmpty(this.user.getProfile().getBiography())) {
            detailView.setBioVisible(false);
        } else {
            detailView.setBioVisible(true);

            detailView.setBio(this.user.getProfile().getBiography());
        }
    }

    private boolean isFollowing() {
        return FollowCache.getInstance().isFollowingUser(user);
    }

    private boolean isCurrentUser() {
        // Returns false when userId is null, because isCurrentUserId checks for null first.
        return UserSession.isCurrentUserId(userId);
    }

    private void logError(Throwable t) {
        // Writes to the local log and also records the exception in Crashlytics.
        Logger2.log("UserDetailDialog", t.getMessage(), t);

        Crashlytics.logException(t);
    }

    /**
     * isAudience is captured from the constructor, so the gating below cannot change after
     * creation.
     */
    private NewLayoutUserDetailView.ClickListener createListener(final Context ctx, final boolean isAudience) {
        return new NewLayoutUserDetailView.ClickListener() {
            @Override
            public void onNameClicked() {
                // Name, followers, followings and top donors each pass the loaded user to a
                // different listener callback (onUserAdded, onUserRemoved, onUserUpdated,
                // onUserSelected) and then close the sheet.
                if (isAudience && user != null && listener != null) {
                    listener.onUserAdded(user);

                    dismiss();
                }
            }

            @Override
            public void onMyWalletClicked() {
                // Forwards to onLoadStarted without checking isAudience or `user`, and leaves the
                // sheet open.
                if (listener != null) {
                    listener.onLoadStarted();
                }
            }

            @Override
            public void onFollowersClicked() {
                if (isAudience && user != null && listener != null) {
                    listener.onUserRemoved(user);

                    dismiss();
                }
            }

            @Override
            public void onFollowingsClicked() {
                if (isAudience && user != null && listener != null) {
                    listener.onUserUpdated(user);

                    dismiss();
                }
            }

            @Override
            public void onTopDonorsClicked() {
                if (isAudience && user != null && listener != null) {
                    listener.onUserSelected(user);

                    dismiss();
                }
            }

            @Override
            public void onFollowCheckedChanged() {
                if (user != null) {
                    // UnfollowDialog handles the confirmation. Its callback re-reads FollowCache
                    // through refreshFollow, so the button reflects the cache rather than the raw
                    // toggle.
                    UnfollowDialog.show(ctx, CompactUserMapper.toCompactUser(user), () -> refreshFollow(isAudience));
                }
            }

            private void refreshFollow(boolean isAudience) {
                updateFollowButton();

                // In audience modes the listener hears about every completed follow toggle through
                // onLoadFailed.
                if (isAudience && listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onReportClicked() {
                // Cancel has no handler and only closes the alert; the positive button runs
                // clickListener.
                new AlertDialog.Builder(ctx, R.style.Theme_Quariren_Dialog_Alert)
                        .setMessage(R.string.report_broadcast_btn)
                        .setNegativeButton(R.string.app_word_cancel, null)
                        .setPositiveButton(R.string.report_broadcast_word_btn, clickListener)
                        .show();
            }

            @Override
            public void onBlockClicked(final View v) {
                // Each moderation action asks first, showing the user's avatar and the display
                // name in bold, and acts only on confirmation.
                if (user != null) {
                    CharSequence message = DialogUtils.getBoldedString(v.getContext(),
                            R.string.nl_block_alert_format, user.getDisplayName());

                    DialogUtils.showUserAvatarDialog(ctx, user, message,
                            (dialog, which) -> blockUser(v));
                }
            }

            @Override
            public void onMuteClicked(final View v) {
                if (user != null) {
                    CharSequence message = DialogUtils.getBoldedString(v.getContext(),
                            R.string.nl_mute_alert_format, user.getDisplayName());

                    DialogUtils.showUserAvatarDialog(ctx, user, message,
                            (dialog, which) -> muteUser(v));
                }
            }

            @Override
            public void onUnblockClicked(final View v) {
                if (user != null) {
                    CharSequence message = DialogUtils.getBoldedString(v.getContext(),
                            R.string.nl_unblock_alert_format, user.getDisplayName());

                    // The button shows for a muted or a blocked user; a blocked one is unblocked.
                    DialogUtils.showUserAvatarDialog(ctx, user, message, (dialog, which) -> {
                        if (BlacklistCache.getInstance().isBlocked(user.getId())) unblockUser(v);
                        else unmuteUser(v);
                    });
                }
            }
        };
    }
}
