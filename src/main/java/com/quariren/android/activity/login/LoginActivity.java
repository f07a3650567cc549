/*
 * Runs the login screen: a looping background video, an auto-advancing onboarding carousel that
 * loops, a Facebook login button and email sign-in, sign-up and password-recovery dialogs. A
 * Facebook token flows from facebookCallback through loginWithFacebookToken into UserSession's
 * graph with loginCallback. Any HTTP response opens the main activity and logs an analytics event.
 * A failure is matched to one of several dialogs by its exception type. isFacebookLogin is set
 * before each Facebook request and cleared on both outcomes, and userBanned keeps the banned
 * dialog coming back on every resume and after recreation until one of its listeners clears it.
 */
package com.quariren.android.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookBaseActivity;
import com.quariren.android.adapter.onboarding.OnboardingConfig;
import com.quariren.android.adapter.onboarding.OnboardingPage;
import com.quariren.android.adapter.onboarding.OnboardingPagerAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.bottomsheets.recover.RecoverContract;
import com.quariren.android.bottomsheets.recover.RecoverDialog;
import com.quariren.android.bottomsheets.signin.AddEmailDialog;
import com.quariren.android.bottomsheets.signin.SignInContract;
import com.quariren.android.bottomsheets.signin.SignInWithEmailDialog;
import com.quariren.android.bottomsheets.signup.SignUpContract;
import com.quariren.android.bottomsheets.signup.SignUpWithEmailDialog;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.story.processor.StoryItemProcessor;
import com.quariren.android.utils.DialogUtils;
import com.quariren.android.utils.FeedbackHelper;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.exceptions.BannedUserLoginAttemptException;
import com.quariren.domain.exceptions.EmailMissingException;
import com.quariren.domain.exceptions.InactiveUserLoginAttemptException;
import com.quariren.domain.exceptions.InvalidLoginCredentialsException;
import com.quariren.domain.exceptions.NonUniqueEmailException;
import com.quariren.sdk.model.LoginResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Timed;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AbstractFacebookBaseActivity
        implements RecoverContract.RecoverListener, AddEmailDialog.AddEmailListener, SignInContract.SignInListener, SignUpContract.Listener {


    @BindView(R.id.onBoardingVideo)
    VideoView video;
    @BindView(R.id.onBoardingPager)
    ViewPager pager;
    @BindView(R.id.onBoardingLoginWithFacebookButton)
    LoginButton loginButton;
    @BindView(R.id.onBoardingTabLayout)
    TabLayout tabLayout;
    @BindView(R.id.onBoardingLoadingBg)
    FrameLayout frameLayout;
    @BindView(R.id.onBoardingProgressBar)
    ProgressBar progressBar;

    /**
     * The one sign-in, sign-up, recovery or add-email dialog held at a time; each show method
     * dismisses the previous one before replacing it.
     */
    private Dialog currentDialog;
    /**
     * Subscription driving the carousel's automatic page changes; disposing it stops auto-advance
     * for the rest of this activity's life.
     */
    private Disposable pageTimer;
    /**
     * Marks the login in flight as a Facebook one so trackLoginResult can pick the event source;
     * cleared after success or failure.
     */
    private boolean isFacebookLogin = false;
    private OnboardingPagerAdapter pagerAdapter;
    private OnboardingConfig onboarding;

    private AlertDialog bannedDialog;
    /**
     * Saved in the instance state, so a banned result still brings the dialog back after the
     * activity is recreated.
     */
    private boolean userBanned = false;

    /**
     * Holds the Facebook token stored by loginWithFacebookToken; onEmailEntered sends it again
     * together with the address the user typed.
     */
    private String pendingEmail;

    /**
     * Click handler for the email button, wired by LoginActivity_ViewBinding; it opens the sign-in
     * dialog.
     */
    @OnClick(R.id.onBoardingLoginWithEmailButton)
    void loginWithEmail() {
        onSignInClicked();
    }


    /**
     * Receives the Facebook SDK login result and, on success, swaps the Facebook token for a
     * session through loginWithFacebookToken.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            try {

                // The activity may already be closing when the SDK calls back, so the views are
                // not touched.
                if (isFinishing())
                    return;

                // Disabled so a second tap cannot start a parallel login; loginCallback.onFailure
                // or the expired-token branch below turns it back on.
                loginButton.setEnabled(false);

                if (!loginResult.getAccessToken().isExpired()) {
                    loginWithFacebookToken(loginResult.getAccessToken().getToken());
                } else {
                    loginButton.setEnabled(true);
                    showToast(R.string.app_fb_login_error_toast);
                }

            } catch (Exception e) {
                // Errors are only logged and reported, so a failure here never crashes the screen.
                Logger2.error("LoginFragment", "facebookCallback", e);
                Crashlytics.logException(e);
            }
        }

        @Override
        public void onCancel() {
            Logger2.debug("LoginFragment", "READ PERMISSIONS CANCELED");
        }

        @Override
        public void onError(@javax.annotation.Nonnull FacebookException error) {

            // An authorization error while a Facebook token is still cached is handled by logging
            // out of Facebook and clicking the button again, which starts a new login without the
            // old token.
            if (error instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                Crashlytics.logException(error);
                FacebookManager.getInstance().logOut();
                loginButton.performClick();
            } else {
                showToast(R.string.app_fb_login_error_toast);
                Logger2.debug("LoginFragment", "READ PERMISSIONS ERROR");
            }

        }
    };

    /**
     * Shared by Facebook logins and, through loginCallback(), by other callers, so every login
     * ends in the same success and failure handling.
     */
    private final Callback<LoginResponse> loginCallback = new Callback<LoginResponse>() {
        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            // Every response counts as success here; the status code only decides whether a
            // register or a login event is tracked.
            trackLoginResult(response.code());
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {

            // Clears the session and the Facebook flag before the isFinishing check, so state is
            // reset even when no dialog can be shown.
            isFacebookLogin = false;
            UserSession.logout();

            if (isFinishing()) {
                return;
            }

            loginButton.setEnabled(true);

            if (t instanceof EmailMissingException) {
                showEmailMissingDialog();
            } else if (t instanceof BannedUserLoginAttemptException) {
                // Set before showing, so onResume shows the dialog again after a pause or
                // recreation until the user answers it.
                userBanned = true;
                showBannedDialog();
            } else if (t instanceof InactiveUserLoginAttemptException) {
                showInactiveUserDialog();
            } else if (t instanceof NonUniqueEmailException) {
                showEmailInUseDialog();
            } else if (t instanceof InvalidLoginCredentialsException) {
                showInvalidCredentialsDialog();
            } else {
                // Any other failure type gets a generic network toast and is reported to
                // Crashlytics.
                showToast(R.string.app_network_error);
                Crashlytics.logException(t);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Restores the banned flag written by onSaveInstanceState; defaults to false on first
        // launch.
        if (savedInstanceState != null) {
            userBanned = savedInstanceState.getBoolean("USER_INIT_BANNED", false);
        }

        loginButton.setDefaultAudience(FacebookManager.defaultAudience);
        loginButton.setLoginBehavior(FacebookManager.loginBehavior);
        // Removes the login button's built-in drawables on all four sides.
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Setting permissions or registering the callback can throw; the error is logged so the
        // screen still opens.
        try {
            loginButton.setReadPermissions(FacebookManager.readPermissions);
            loginButton.registerCallback(getCallbackManager(), facebookCallback);

        } catch (Exception e) {
            Logger2.error("LoginFragment", "onCreate", e);
            Crashlytics.logException(e);
        }


        onboarding = new OnboardingConfig(this);

        // The pager is set up before the timer starts, because advancePage reads the pager and its
        // adapter on every tick.
        setupOnboardingPager(onboarding.getPages());
        startPageTimer();

        StoryItemProcessor.INSTANCE.cancel();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the banned flag is part of the saved state.
        outState.putBoolean("USER_INIT_BANNED", userBanned);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The video restarts on each resume, and the banned dialog shows again if userBanned is
        // still set.
        playOnboardingVideo();
        showBannedDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with showBannedDialog in onResume, so the dialog never stays attached to a paused
        // activity.
        dismissBannedDialog();
    }

    private void dismissBannedDialog() {
        if (bannedDialog != null) {
            if (bannedDialog.isShowing()) {
                bannedDialog.dismiss();
            }

            // Cleared even when not showing, so the next showBannedDialog builds a fresh dialog.
            bannedDialog = null;
        }
    }

    private void showBannedDialog() {
        if (userBanned && !isFinishing()) {
            // Each listener clears userBanned once used; the login listener also opens the contact
            // screen.
            bannedDialog = DialogUtils.showBannedUserDialog(this, new
                            WeakLoginClickListener(this),
                    new WeakClickListener(this),
                    new WeakCancelListener(this));
        }
    }

    private void playOnboardingVideo() {
        playVideo(Uri.parse(onboarding.getLoginVideoUrl()), onboarding.getAspectRatio());
    }

    private void setupOnboardingPager(List<OnboardingPage> pages) {

        pagerAdapter = new OnboardingPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        // Starts on index 1 because index 0 and the last index are wrap-around copies whose dots
        // are hidden below.
        pager.setCurrentItem(1, false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Last page selected by the user or timer; read when scrolling settles to decide
            // whether to jump off a wrap-around copy.
            int currentPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.resetPageAnimations(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A manual drag stops auto-advance for good; the timer is never restarted.
                    pageTimer.dispose();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Wrap around at the edges so the carousel loops
                    int count = pagerAdapter.getCount();
                    // For 5 pages (indices 0 to 4), settling on 4 jumps without animation to 1,
                    // and settling on 0 jumps to 3, so the copy at each edge is swapped for the
                    // real page it repeats.
                    if (currentPage == count - 1) {
                        pager.setCurrentItem(1, false);
                    } else if (currentPage == 0) {
                        pager.setCurrentItem(count - 2, false);
                    }
                }

            }
        });

        tabLayout.setupWithViewPager(pager, true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab strip's first child holds the dot views; its first and last dots belong
                // to the wrap-around pages and stay hidden.
                ViewGroup root = (ViewGroup) tabLayout.getChildAt(0);
                if (tab.getPosition() == 0) {
                    // When the copy at index 0 is selected, the dot of the real page it repeats,
                    // second to last, is drawn selected; selecting the last copy does the same for
                    // dot 1. Any other tab restores both to the normal selector.
                    root.getChildAt(root.getChildCount() - 2).setBackground(getResources().getDrawable(R.drawable.pager_dot_selected));
                } else if (tab.getPosition() == tabLayout.getTabCount() - 1) {
                    root.getChildAt(1).setBackground(getResources().getDrawable(R.drawable.pager_dot_selected));
                } else {
                    root.getChildAt(root.getChildCount() - 2).setBackground(getResources().getDrawable(R.drawable.pager_selector));
                    root.getChildAt(1).setBackground(getResources().getDrawable(R.drawable.pager_selector));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Hide the dots of the wrap-around pages
        ViewGroup root = (ViewGroup) tabLayout.getChildAt(0);
        // Hides the dots for indices 0 and count - 1, so only the real pages show dots.
        root.getChildAt(0).setVisibility(View.GONE);
        root.getChildAt(root.getChildCount() - 1).setVisibility(View.GONE);

    }

    private void startPageTimer() {
        // The first tick comes after 2 seconds and then every 4 seconds; results are delivered on
        // the main thread because they move the pager.
        pageTimer = Observable.interval(2L, 4L, TimeUnit.SECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Timed<Long>>) timer -> {
                    onPageTick(timer);
                });
    }

    private void onPageTick(Timed timer) throws Exception {
        advancePage();
    }

    private void advancePage() {
        // For 5 pages, ticks move 1 to 2 and 2 to 3; at 3, the last real page, the pager returns
        // to 1 and the timer is disposed, so auto-advance runs one pass.
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            pager.setCurrentItem(1);
            pageTimer.dispose();
        }
    }


    private void playVideo(Uri videoUri, float posterRatio) {
        // Play Video
        MediaController mediaController = new MediaController(this);
        // The controller is attached but hidden and disabled, so the video plays with no playback
        // controls.
        mediaController.hide();
        mediaController.setEnabled(false);
        mediaController.setVisibility(View.GONE);
        video.setMediaController(mediaController);
        video.setVideoURI(videoUri);
        video.requestFocus();
        // The completion handler restarts playback, which keeps the video looping.
        video.setOnCompletionListener(mediaPlayer -> onVideoCompletion(mediaPlayer));
        video.start();
        // Sizing runs after playback starts; the layout params are set from the screen size alone.
        resizeVideo(posterRatio);
    }

    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        if (video != null) {
            video.start();
        }
    }

    /**
     * Sizes the video to cover the screen, with ratio read as height over width. On a 1080x1920
     * screen (1.78), ratio 1.5 gives height 1920 and width 1280. Ratio 2.0 gives width 1080 and
     * height 2160, so one dimension spills past the screen.
     */
    private void resizeVideo(float ratio) {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        float fScreenHeight = (float) screenHeight;
        float fScreenWidth = (float) screenWidth;

        ViewGroup.LayoutParams params = video.getLayoutParams();

        if (ratio < fScreenHeight / fScreenWidth) {
            params.height = screenHeight;
            params.width = (int) (fScreenHeight / ratio);
        } else {
            params.width = screenWidth;
            params.height = (int) (fScreenWidth * ratio);
        }

        video.setLayoutParams(params);

    }


    @Override
    public void onSignInClicked() {
        dismissCurrentDialog();
        currentDialog = new SignInWithEmailDialog(this, this);
        currentDialog.show();
    }

    @Override
    public void onSignUp() {
        dismissCurrentDialog();
        currentDialog = new SignUpWithEmailDialog(this, this);
        currentDialog.show();
    }

    @Override
    public void onRecoverPassword() {
        // Recovery uses the same dialog path as the Recover button in the invalid-credentials
        // dialog.
        getSocialAccounts();
    }

    private void showInvalidCredentialsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.nl_invalid_credentials_title);

        builder.setMessage(R.string.nl_invalid_credentials_message);
        // A null listener means Try Again only closes the alert.
        builder.setPositiveButton(R.string.login_activity_try_again_dialog_btn, null);
        builder.setNegativeButton(R.string.recover_password, (dialog, which) ->
                onRecoverClicked(dialog, which));

        try {
            builder.show();
        } catch (Exception e) {
            Logger2.error("LoginFragment", "handleCredentialError", e);
            Crashlytics.logException(e);
        }

    }

    private void onRecoverClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        getSocialAccounts();
    }

    public void getSocialAccounts() {
        dismissCurrentDialog();
        currentDialog = new RecoverDialog(this, this);
        currentDialog.show();
    }

    @Override
    public void onRecoverySent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.login_activity_dialog_email_sent_title_tv);
        builder.setMessage(R.string.login_activity_email_sent_message_tv);
        builder.setPositiveButton(R.string.word_OK, null);

        try {
            builder.show();
        } catch (Exception e) {
            Logger2.error("LoginFragment", "showRecoverSuccess", e);
            Crashlytics.logException(e);
        }
    }

    @Override
    public void showError(Throwable t) {
        // Shows the same recovery error text whatever the throwable is.
        Toaster.showToast(this, getString(R.string.recover_password_error), Toast.LENGTH_LONG);
    }

    private void dismissCurrentDialog() {
        // Only dismisses; the field keeps the old reference until the next show method replaces
        // it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    private void showInactiveUserDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nl_login_email_already_exists_title);
        builder.setMessage(R.string.nl_login_email_already_exists_description_message);
        builder.setPositiveButton(R.string.nl_contact_support_bt, (dialog, which) ->
                onContactSupportClicked(dialog, which));

        try {
            builder.show();
        } catch (Exception e) {
            Logger2.error("LoginFragment", "handleInactiveUserLoginAttemptException", e);
            Crashlytics.logException(e);
        }
    }

    private void onContactSupportClicked(DialogInterface dialog, int which) {
        // Opens the support page through IntentLauncher; the alert closes when the button is
        // pressed.
        IntentLauncher.openUrl(this, "http://support.example/customer/portal/emails/new");
    }

    private void showEmailInUseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nl_login_email_already_used_title);
        builder.setMessage(R.string.nl_login_email_already_used_description_message);
        builder.setPositiveButton(R.string.app_word_Login,
                (dialog, which) -> onLoginClicked(dialog, which));

        try {
            builder.show();
        } catch (Exception e) {
            Logger2.error("LoginFragment", "handleNonUniqueEmailException", e);
            Crashlytics.logException(e);
        }

    }

    private void onLoginClicked(DialogInterface dialog, int which) {
        onSignInClicked();
    }

    private void showEmailMissingDialog() {
        dismissCurrentDialog();
        currentDialog = new AddEmailDialog(this, this);
        currentDialog.show();
    }

    @Override
    public void onEmailEntered(String email) {
        // Retries the Facebook login with the stored token plus the entered address, through the
        // same callback, so failures are handled the same way again.
        UserSession.getGraph().loginWithFacebook(pendingEmail, email, loginCallback);
    }

    @Override
    public void onDismissed() {
        // Closing the add-email dialog clears the session.
        UserSession.logout();
    }

    private void loginWithFacebookToken(String fbToken) {

        // The flag is set before the request so trackLoginResult can tag the event as Facebook.
        isFacebookLogin = true;
        pendingEmail = fbToken;

        UserSession.getGraph().loginWithFacebook(fbToken, loginCallback);


    }

    private void trackLoginResult(int responseCode) {

        // The main activity opens before the event is built, for both register and login results.
        IntentLauncher.startMainActivity((Context) this);

        GenericEvent.ActionEvent event;

        // A 201 response counts as a registration; any other code reaching here counts as a login.
        // A Facebook login answered with 201 is tracked as RegisterEvent with source FACEBOOK.
        if (responseCode == 201) {
            event = new GenericEvent.ActionEvent.RegisterEvent((isFacebookLogin) ? GenericEvent.ActionEvent.RegisterEvent.Source.FACEBOOK : GenericEvent.ActionEvent.RegisterEvent.Source.EMAIL);
        } else {
            event = new GenericEvent.ActionEvent.LoginEvent((isFacebookLogin) ? GenericEvent.ActionEvent.LoginEvent.Source.FACEBOOK : GenericEvent.ActionEvent.LoginEvent.Source.EMAIL);
        }

        AnalyticsRegistry.INSTANCE.getTracker().track(event);

        // Reset so a later email login is not tagged as Facebook.
        isFacebookLogin = false;

    }

    /**
     * Hands out the shared callback, so requests sent with it get the same success tracking and
     * failure dialogs.
     */
    @Override
    public Callback<LoginResponse> loginCallback() {
        return loginCallback;
    }

    /**
     * Each of these listeners holds the activity through a WeakReference and does nothing once it
     * has been cleared.
     */
    private static class WeakLoginClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<LoginActivity> activityRef;

        WeakLoginClickListener(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef.get() == null)
                return;
            // Clears the flag before opening the contact screen, so the dialog does not come back
            // on resume.
            activityRef.get().userBanned = false;
            FeedbackHelper.openContactUs(activityRef.get());
        }
    }

    private class WeakClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<LoginActivity> activityRef;

        WeakClickListener(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef.get() == null)
                return;
            activityRef.get().userBanned = false;
        }
    }

    private class WeakCancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<LoginActivity> activityRef;

        WeakCancelListener(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (activityRef.get() == null)
                return;
            activityRef.get().userBanned = false;
        }
    }

}
