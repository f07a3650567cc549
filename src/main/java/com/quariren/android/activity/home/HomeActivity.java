/*
 * Hosts the home screen: a container swapped between four fragments from a bottom navigation bar,
 * a toolbar titled per fragment, a progress bar and a floating menu for going live. onCreate
 * builds all views before handleLaunch, so deep links routed by the parent class can switch tabs
 * and hide progress. Going live runs setPrivacy, which checks camera and microphone permissions
 * and may request them, resuming from onRequestPermissionsResult. It then asks for a profile
 * language before starting the recorder with the remembered privacy mode. A deep link matching the
 * logout hook refreshes the user and then logs out whatever the result.
 */
package com.quariren.android.activity.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.dialogs.LoginWarningDialog;
import com.quariren.android.dialogs.RateDialog;
import com.quariren.android.fcm.PushRegistrar;
import com.quariren.android.fragment.HomeFragment;
import com.quariren.android.fragment.UserDetailFragment;
import com.quariren.android.fragment.tv.TvFollowingsFragment;
import com.quariren.android.fragment.tv.TvPopularFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.preference.QuarirenStreamLanguagePreference;
import com.quariren.android.recorder.DeviceSupport;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.PermissionUtils;
import com.quariren.android.utils.PreferencesUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.android.widget.BottomNavigationMenu;
import com.quariren.android.widget.fam.FloatingActionMenu;
import com.quariren.android.widget.fam.MenuAnimationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AbstractDeepLinkHomeActivity
        implements QuarirenStreamLanguagePreference.LanguageSelectionListener {

    private static final String TAG = "HomeActivity";

    Toolbar toolbar;

    private FloatingActionMenu floatingMenu;
    private ProgressBar progressBar;
    private BottomNavigationMenu bottomNav;
    /* Only used for the Back Button functionality */
    private boolean exitPending = false;
    /* Used to tell which mode to put when coming back from permission requests. */
    private boolean privateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout and create the Home container with the appropriate fragment.
        setContentView(R.layout.activity_home);
        // The first fragment is added without animation, and the toolbar stays hidden, matching
        // what updateToolbar does for HomeFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.homeContainer, new HomeFragment())
                .commit();
        initProgressBar();
        initToolbar();
        initBottomNav();
        initFam();

        // Must follow the init calls, because deep-link branches call hideProgress and the tab
        // openers, which use progressBar and bottomNav.
        handleLaunch();
        PushRegistrar.register(this);

        // Show the Rate prompt.
        RateDialog.showRatePrompt(this);
        LoginWarningDialog.show(this);
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * A layout without the menu skips all setup. On supported devices the menu shows without
     * animation, and its two buttons call setPrivacy with false or true. The private button is
     * removed when the configured feature flag is off.
     */
    private void initFam() {
        floatingMenu = findViewById(R.id.fam);
        if (floatingMenu == null) {
            return;
        }

        boolean supported = DeviceSupport.isSupportedDevice();
        if (supported) {
            floatingMenu.setVisibility(View.VISIBLE);
            floatingMenu.setAnimated(false);
            floatingMenu.setFloatingMenuListener(new MenuAnimationHelper.OnMenuStateChangedListener() {
                @Override public void onMenuItemClicked(FloatingActionMenu menu, View child) {
                    // Action Menu click handling.
                    switch (child.getId()) {
                        case R.id.fam_fab_normal_go_public:
                            setPrivacy(false);
                            break;
                        case R.id.fam_fab_mini_go_private:
                            setPrivacy(true);
                            break;
                    }
                }

                @Override public void onMenuClosed(FloatingActionMenu menu) { }
                @Override public void onMenuHidden(FloatingActionMenu menu) { }
                @Override public void onMenuOpened(FloatingActionMenu menu) { }
                @Override public void onMenuShown(FloatingActionMenu menu) { }
            });
            // Remove the private stream button when the feature is disabled.
            View privateMenuButton = findViewById(R.id.fam_fab_mini_go_private);
            if (privateMenuButton != null) {
                boolean isEnabled = ConfigurationManager.getInstance()
                        .getConfiguration()
                        .getFeatureFlags()
                        .isEnabled();
                if (!isEnabled) {
                    floatingMenu.removeView(privateMenuButton);
                }
            }
        }
        else {
            // Hide it as we are in an unsupported device.
            floatingMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the four items replaces the container with a new fragment instance and records a
     * matching analytics event. Unknown ids do nothing.
     */
    private void initBottomNav() {
        bottomNav = findViewById(R.id.homeBottomNav);
        bottomNav.setNavigationItemSelectedListener(new BottomNavigationMenu.NavigationItemListener() {
            @Override public void onNavigationItemSelected(int itemId) {
                switch (itemId) {
                    case R.id.bottomNavigationFirstItem:
                        showFragment(new HomeFragment());
                        AnalyticsRegistry.INSTANCE.getTracker()
                                .track(new GenericEvent.GenericEventType.HomeEvent());
                        break;
                    case R.id.bottomNavigationSecondItem:
                        showFragment(new TvPopularFragment());
                        AnalyticsRegistry.INSTANCE.getTracker()
                                .track(new GenericEvent.GenericEventType.PopularEvent());
                        break;
                    case R.id.bottomNavigationThirdItem:
                        showFragment(new TvFollowingsFragment());
                        AnalyticsRegistry.INSTANCE.getTracker()
                                .track(new GenericEvent.GenericEventType.FavoritesEvent());
                        break;
                    case R.id.bottomNavigationFourthItem:
                        showFragment(new UserDetailFragment());
                        AnalyticsRegistry.INSTANCE.getTracker()
                                .track(new GenericEvent.GenericEventType.ProfileEvent());
                        break;
                }
            }
        });
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after the state has been saved, as
     * when a deep link or callback arrives late. The cost is that such a transaction may not
     * survive recreation. The toolbar is updated right after the transaction is queued.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fragment_cross_fade_in, R.anim.fragment_cross_fade_out)
                .replace(R.id.homeContainer, fragment)
                .commitAllowingStateLoss();
        updateToolbar(fragment);
    }

    /**
     * Home runs without the toolbar, and the other three fragments show it with their own title.
     * Any other fragment type leaves the toolbar as it was.
     */
    private void updateToolbar(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            toolbar.setVisibility(View.GONE);
        }
        else if (fragment instanceof TvPopularFragment) {
            getSupportActionBar().setTitle(R.string.top_category_popular);
            toolbar.setVisibility(View.VISIBLE);
        }
        else if (fragment instanceof TvFollowingsFragment) {
            getSupportActionBar().setTitle(R.string.app_title_tab_friends);
            toolbar.setVisibility(View.VISIBLE);
        }
        else if (fragment instanceof UserDetailFragment) {
            getSupportActionBar().setTitle(R.string.nl_title_my_profile);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideProgress() {
        if (progressBar != null) // Precaution for crashes.
            progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void showProgress() {
        if (progressBar != null) // Precaution for crashes.
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the progress bar as the view StreamNavigator receives.
     */
    @Override
    View getSocialAccounts() {
        return progressBar;
    }

    /**
     * Hidden at start because HomeFragment is the first screen shown.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * An open floating-menu overlay is closed first and consumes the press. Otherwise the first
     * press only arms exitPending and shows a toast, and a second press within 2000 ms exits. For
     * example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
     */
    @Override
    public void onBackPressed() {

        if (floatingMenu != null && floatingMenu.isOverlayVisible()) {
            floatingMenu.close();
            return;
        }

        // Disable standard exit procedure only on the first attempt.
        try {
            if (exitPending) {
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
                // Clears the flag after two seconds on the looper of the thread handling the
                // press, which closes the window for the second press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any error, just go back as usual.
            super.onBackPressed();
        }
    }

    /**
     * Saves the mode first, so a permission result can resume it. Camera and microphone must both
     * be granted to move on to the language picker, while the storage status is only logged.
     * Otherwise both permissions are requested with code 26, which onRequestPermissionsResult
     * answers.
     */
    @Override protected void setPrivacy(boolean isPrivate) {
        privateMode = isPrivate;
        final PermissionUtils.PermissionStatus cameraPermStatus = PermissionUtils.checkPermission(
                this, Manifest.permission.CAMERA);
        final PermissionUtils.PermissionStatus microphonePermStatus = PermissionUtils.checkPermission(
                this, Manifest.permission.RECORD_AUDIO);
        final PermissionUtils.PermissionStatus readMemPermStatus = PermissionUtils.checkPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE);
        Logger2.info(TAG, "cameraPermStatus: " + cameraPermStatus.toString());
        Logger2.info(TAG, "microphonePermStatus: " + microphonePermStatus.toString());
        Logger2.info(TAG, "readMemPermStatus: " + readMemPermStatus.toString());
        if (cameraPermStatus == PermissionUtils.PermissionStatus.GRANTED &&
                microphonePermStatus == PermissionUtils.PermissionStatus.GRANTED) {
            showLanguagePicker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            }, 26);
        }
    }

    /**
     * Success and failure both end in logoutUser, so the refresh result never decides whether the
     * logout happens.
     */
    Callback<Void> userCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            logoutUser();
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            logoutUser();
        }
    };

    @Override protected void fetchUserData() {
        UserSession.getGraph().refreshUser(userCallback);
    }

    /**
     * Unregisters push first, then ends the session, clears every stored preference and returns to
     * the main activity.
     */
    private void logoutUser() {
        PushRegistrar.unregister(this);
        UserSession.logout();
        PreferencesUtils.getPreferencesEditor(this).clear().apply();
        IntentLauncher.startMainActivity(this);
    }

    /**
     * Only code 26 is handled. If every result is granted, setPrivacy runs again with the saved
     * mode and rechecks the permissions itself before continuing. An empty result array also
     * leaves all true here. Any denial shows a long toast and stops.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 26:
                boolean all = true;
                for (int grantResult : grantResults) {
                    all &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (all) {
                    setPrivacy(privateMode);
                } else {
                    showToastWithDuration(R.string.app_camera_error_message_permission_not_granted,
                            Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Index 0 is the first bottom item. Any exception is printed and sent to Crashlytics rather
     * than thrown back to the deep-link caller; the other tab openers follow the same pattern.
     */
    @Override protected void openHomeTab() {
        try {
            showFragment(new HomeFragment());
            bottomNav.selectItem(0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Index 1, the second bottom item.
     */
    @Override protected void openPopularTab() {
        try {
            showFragment(new TvPopularFragment());
            bottomNav.selectItem(1);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Index 2, the third bottom item.
     */
    @Override protected void openFriendsTab() {
        try {
            showFragment(new TvFollowingsFragment());
            bottomNav.selectItem(2);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Index 3, the fourth bottom item.
     */
    @Override protected void openProfileTab() {
        try {
            showFragment(new UserDetailFragment());
            bottomNav.selectItem(3);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * With no profile language, the dialog asks for one and reports back through
     * onLanguageSelected. Otherwise the stored language is used at once.
     */
    private void showLanguagePicker() {
        if (TextUtils.isEmpty(LanguageApi.getProfileLanguage())) {
            QuarirenStreamLanguagePreference.showLanguageDialog(this, this);
        } else {
            onLanguageSelected(LanguageApi.getProfileLanguage());
        }
    }

    /**
     * Starts the recorder with the privateMode saved by setPrivacy. The chosen value itself is
     * only logged.
     */
    @Override
    public void onLanguageSelected(String value) {
        IntentLauncher.startRecorder(this, privateMode);
        Logger2.info(TAG, "language_selected " + value);
    }

    /**
     * After the parent handles the account change, progress is hidden and the settings screen
     * opens.
     */
    @Override
    protected void onAccountsChanged() {
        super.onAccountsChanged();
        hideProgress();
        IntentLauncher.startSettings(this);
    }
}
