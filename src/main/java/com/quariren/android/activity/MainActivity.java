/*
 * Decides at startup where the user goes: home, login, or an update dialog first. The choice rests
 * on the session and on a version status from the app configuration. onCreate takes one of three
 * paths. A logged-in user goes to checkVersionRequirement. A refresh token loads the current user
 * first. Anything else goes to onRecoverySent, which logs out and heads for login. Update dialogs
 * record the button pressed in dialogChoice, and their dismiss handlers read it to pick the next
 * step. Once it is set, both version checks return early.
 */
package com.quariren.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.analytics.event.SpecificEvent;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.configuration.model.SocketConfig;
import com.quariren.android.engagement.live.LiveEventDispatcher;
import com.quariren.android.iap.InAppPurchaseManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.QuarirenSocketIOClient;
import com.quariren.android.utils.AppUpdateDialog;
import com.quariren.android.utils.AppVersion;
import com.quariren.android.utils.ApplicationExiter;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.UserTracker;
import com.quariren.sdk.model.CurrentUser;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AbstractFacebookBaseActivity {

    /* user request callback */
    private final Callback<CurrentUser> userCallback = new Callback<CurrentUser>() {

        @Override
        public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
            if (response.isSuccessful()) {
                checkVersionRequirement();
                saveCurrentUser(response.body());
            } else {
                onRecoverySent();
            }
        }

        @Override
        public void onFailure(Call<CurrentUser> call, Throwable t) {
            onRecoverySent();
        }
    };
    private final DialogInterface.OnDismissListener exitDismissListener = dialog -> onExitDismissed(dialog);

    /**
     * Last update-dialog choice: -1 none yet, 1 positive, 2 neutral, 3 negative, 4 cancelled. Any
     * value above -1 makes checkVersionRequirement and onRecoverySent return without showing
     * another dialog.
     */
    private int dialogChoice = -1;
    /**
     * Public and injectable so tests can replace the exit step; the default kills the process.
     */
    @Inject
    @VisibleForTesting
    public ApplicationExiter activityKiller = activity -> killApplication(activity);
    @VisibleForTesting
    private final DialogInterface.OnCancelListener cancelListener = dialog -> onDialogCancelled(dialog);
    @VisibleForTesting
    private final DialogInterface.OnClickListener positiveListener = (dialog, which) -> onPositiveClick(dialog, which);
    @VisibleForTesting
    private final DialogInterface.OnClickListener negativeListener = (dialog, which) -> onNegativeClick(dialog, which);
    @VisibleForTesting
    private final DialogInterface.OnClickListener neutralListener = (dialog, which) -> onNeutralClick(dialog, which);
    @VisibleForTesting
    private final DialogInterface.OnDismissListener latestDismissListener = dialog -> onLatestDialogDismissed(dialog);
    @VisibleForTesting
    private final DialogInterface.OnDismissListener mandatoryDismissListener = dialog -> onMandatoryDialogDismissed(dialog);

    private void onExitDismissed(DialogInterface dialog) {
        // Only a positive choice runs the update dialog's own dismiss listener; the app exits
        // whatever was chosen.
        if (1 == dialogChoice) {
            getUpdateDialog().createDismissListener(this).onDismiss(dialog);
        }
        // finish app
        getActivityKiller().exitApplication(this);
    }

    /**
     * Each step is guarded separately, so an exception from killing the process is logged and the
     * activity is still finished if it is not already finishing.
     */
    private static void killApplication(Activity activity) {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private ApplicationExiter getActivityKiller() {
        return activityKiller;
    }

    private void onDialogCancelled(DialogInterface dialog) {
        dialogChoice = 4;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        dialogChoice = 1;
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        dialogChoice = 3;
    }

    private void onNeutralClick(DialogInterface dialog, int which) {
        dialogChoice = 2;
    }

    private void onLatestDialogDismissed(DialogInterface dialog) {
        // Dismiss handler for the optional dialog on the logged-in path. Every known choice
        // continues into the app. Positive also runs the update dialog's dismiss listener after
        // proceeding. Neutral first calls saveLater when a configuration exists. Any other value
        // does nothing.
        switch (dialogChoice) {
            case 1:
                proceedToApp();
                getUpdateDialog().createDismissListener(this).onDismiss(dialog);
                break;
            case 2:
                AppConfig configuration = ConfigurationManager.getInstance().getConfiguration();
                if (configuration != null) {
                    getUpdateDialog().saveLater(configuration);
                }
                proceedToApp();
                break;
            case 3:
            case 4:
            case -1:
                proceedToApp();
                break;
            default:
                break;
        }
    }

    private void proceedToApp() {
        // A socket setup error is logged but does not stop the live-event reset, purchase init and
        // home launch that follow.
        UserSession.refreshCaches();
        try {
            final AppConfig config = ConfigurationManager.getInstance().getConfiguration();

            // Sockets are configured and connected only when the configuration has a socket
            // section.
            SocketConfig socketConfig = config != null ? config.getSocketIo() : null;

            if (socketConfig != null) {
                QuarirenSocketIOClient.getInstance().configure(socketConfig.getHost(), socketConfig.getNamespace(),
                        socketConfig.getProtocol(), socketConfig.getPort());
                QuarirenSocketIOClient.getInstance().connect(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        LiveEventDispatcher.resume();
        LiveEventDispatcher.getInstance().reset();

        // Purchases are initialised with the application delegate instance, not this activity.
        InAppPurchaseManager.init(QuarirenSocialAppDelegate.getInstance());
        IntentLauncher.startHomeActivity(this);
    }

    /**
     * Choices are handled as in onLatestDialogDismissed, but every path opens login instead of the
     * home screen.
     */
    private void onMandatoryDialogDismissed(DialogInterface dialog) {
        switch (dialogChoice) {
            case 1:
                // open login activity
                openLoginScreen();
                getUpdateDialog().createDismissListener(this).onDismiss(dialog);
                break;
            case 2:
                AppConfig configuration = ConfigurationManager.getInstance().getConfiguration();
                if (configuration != null) {
                    getUpdateDialog().saveLater(configuration);
                }
                // open login activity
                openLoginScreen();
                break;
            case 3:
            case 4:
            case -1:
                // open login activity
                openLoginScreen();
                break;
            default:
                break;
        }
    }

    private void openLoginScreen() {
        IntentLauncher.startLoginActivity(this);
    }

    /**
     * The update dialog helper is fetched from ConfigurationManager on each call instead of being
     * held in a field.
     */
    private AppUpdateDialog getUpdateDialog() {
        return ConfigurationManager.getInstance().getAppHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // set version
        ((TextView) findViewById(R.id.version)).setText(AppVersion.getVersionString(this));

        // Register onCreate event
        AnalyticsRegistry.INSTANCE.getTracker().track(new SpecificEvent<>(SpecificEvent.State.CREATE, this));

        /*
         * if user not logged in but has a refresh token,
         * load current user in order to check version
         */
        com.quariren.domain.session.UserSession userSession = UserSession.getGraph();
        if (userSession.isLoggedIn()) {
            checkVersionRequirement();
        } else if (userSession.hasRefreshToken()){
            // The version check waits for the user load; userCallback then continues into either
            // the version check or the logged-out path.
            userSession.loadCurrentUser(userCallback);
        } else {
            onRecoverySent();
        }
    }

    /**
     * Tracking errors are only logged, so they never block startup.
     */
    private void saveCurrentUser(CurrentUser currentUser) {
        try {
            UserTracker.setCrashlyticsUser(currentUser);

            AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.ActionEvent.IdentificationEvent(currentUser));

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);

        Logger2.log("MainActivity", "onNewIntent " + newIntent);

        if (newIntent != null) {
            // Stores the new intent so later getIntent calls see it; a null intent leaves the old
            // one in place.
            setIntent(newIntent);

        }
    }

    private void onRecoverySent() {
        // Logout runs before the dialogChoice check, so it happens even when a choice already
        // exists and nothing else follows.
        UserSession.logout();
        if (dialogChoice > -1) {
            // we know current state
            return;
        }
        // Status 0 means up to date, 1 an optional update and 2 a required update; any other value
        // does nothing. getVersionStatus throws if there is no configuration.
        int status = getVersionStatus();
        switch (status) {
            case 0:
                // go to login
                openLoginScreen();
                break;
            case 1:
                showLatestVersionDialog();
                break;
            case 2:
                showMandatoryVersionDialog();
                break;
        }
    }

    /**
     * Posted through lifecycleHelper instead of being shown directly. The optional dialog here
     * reports its dismissal to mandatoryDismissListener, so every choice on the logged-out path
     * ends at login.
     */
    private void showLatestVersionDialog() {
        lifecycleHelper.post(new BackgroundTask.NamedTask("showLatestVersionDialog") {
            @Override
            public void run() {
                getUpdateDialog().showOptionalDialog(MainActivity.this, (dialog, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }, (dialog, which) -> {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, which);
                    }
                }, dialog -> {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }, dialog -> {
                    if (mandatoryDismissListener != null) {
                        mandatoryDismissListener.onDismiss(dialog);
                    }
                });
            }
		});
	}

    /**
     * The required-update dialog has only positive and negative buttons; its dismissal goes to
     * exitDismissListener, so the app exits afterward whatever was chosen.
     */
    private void showMandatoryVersionDialog() {
        lifecycleHelper.post(new BackgroundTask.NamedTask("showMandatoryVersionDialog") {
            @Override
            public void run() {
                getUpdateDialog().showMandatoryDialog(MainActivity.this, (dialog, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }, (dialog, which) -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, which);
                    }
                }, dialog -> {
                    if (exitDismissListener != null) {
                        exitDismissListener.onDismiss(dialog);
                    }
                });
            }
        });
    }

    private void checkVersionRequirement() {
        if (dialogChoice > -1) {
            // we've already set user's choice
            return;
        }
        int status = getVersionStatus();
        switch (status) {
            case 0:
                // all is fine, continue to main
                proceedToApp();
                break;
            case 1:
                // show optional software update
                showLatestVersionAlert();
                break;
            case 2:
                // software update required, user cannot proceed without upgrade
                showMandatoryVersionAlert();
                break;
        }
    }

    /**
     * Same dialog as showLatestVersionDialog, but dismissal goes to latestDismissListener, so the
     * choices lead to the home screen instead of login.
     */
    private void showLatestVersionAlert() {
        lifecycleHelper.post(new BackgroundTask.NamedTask("showLatestVersionDialog") {
            @Override
            public void run() {
                getUpdateDialog().showOptionalDialog(MainActivity.this, (dialog, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }, (dialog, which) -> {
                    if (neutralListener != null) {
                        neutralListener.onClick(dialog, which);
                    }
                }, dialog -> {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }, dialog -> {
                    if (latestDismissListener != null) {
                        latestDismissListener.onDismiss(dialog);
                    }
                });
            }
        });
    }

    /**
     * Same as showMandatoryVersionDialog, so the logged-in and logged-out paths share the exit
     * behaviour.
     */
    private void showMandatoryVersionAlert() {
        lifecycleHelper.post(new BackgroundTask.NamedTask("showMandatoryVersionDialog") {
            @Override
            public void run() {
                getUpdateDialog().showMandatoryDialog(MainActivity.this, (dialog, which) -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }, (dialog, which) -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, which);
                    }
                }, dialog -> {
                    if (exitDismissListener != null) {
                        exitDismissListener.onDismiss(dialog);
                    }
                });
            }
        });
    }

    /**
     * Throws NullPointerException when ConfigurationManager has no configuration; the exception
     * propagates to the caller.
     */
    private int getVersionStatus() throws NullPointerException {
        AppConfig configuration = ConfigurationManager.getInstance().getConfiguration();
        if (configuration == null) {
            throw new NullPointerException("AppConfiguration == null");
        }
        int status = getUpdateDialog().getUpdateState(configuration);
        return status;
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismisses any open update dialog before the window detaches.
        getUpdateDialog().dismissDialog();
        super.onDetachedFromWindow();
    }
}
