/*
 * Hosts the live-stream recorder screen, switching one fragment container between the before,
 * countdown, during and after fragments. Along the way it keeps the stream options the user
 * chooses: privacy level, tagged place, title, selected viewer IDs, consumed share tags and a
 * pending share request code. Each show method clears the back stack, swaps the container with a
 * fade and turns the camera on or off. The SDK and recording callbacks only post numbered messages
 * to the inherited handler. Options are written into the recovery bundle by onRecoverySent and
 * partly read back in restoreState, while place tagging goes through a location-permission request
 * whose result is handled on a posted task.
 */
package com.quariren.android.activity.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.recorder.whitelist.SelectionUtils;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.engagement.ViewerBatchUploader;
import com.quariren.android.fragment.FragmentUtils;
import com.quariren.android.fragment.recorder.AfterFragment;
import com.quariren.android.fragment.recorder.BeforeFragment;
import com.quariren.android.fragment.recorder.CountdownFragment;
import com.quariren.android.fragment.recorder.DuringFragment;
import com.quariren.android.fragment.recorder.PrivateShareFragment;
import com.quariren.android.fragment.recorder.TagPlaceFragment;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.places.Place;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.OrientationUtils;
import com.quariren.android.utils.PermissionUtils;
import com.quariren.android.utils.ScreenUtils;
import com.quariren.android.utils.ViewVisibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StreamRecorderActivity extends AbstractRecorderSocialActivity {

    /**
     * Share tags marked as used. setTags replaces this set outright, and onRecoverySent copies it
     * into a string list in the recovery bundle.
     */
    Set<String> consumedShares = new HashSet<>();
    /**
     * Static, so every instance shares it: onStart sets it, onStop clears it and initSdk reports
     * it. If two instances overlap, the first onStop clears it even though the other is still
     * started.
     */
    private static boolean started;

    public static boolean initSdk() {
        return started;
    }

    @Override
    public void setPrivateMode(final boolean manual) {
        // Shows a notice that cannot be cancelled, so the OK button is the only way out. The
        // button has no listener of its own and just dismisses, and the dismiss listener then
        // finishes the activity. The manual flag only selects which message resource is shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(manual ? R.string.chat_report_message_video_deleted : R.string.app_stream_live_is_over_label);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(final DialogInterface dialog) {
                    finish();
                }

            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Finds the fragment of this class in the shared container, or returns null when there is no
     * fragment manager. onConfigurationChanged relies on a null result when it picks which
     * fragment to reattach.
     */
    BeforeFragment getBeforeFragment() {
        return getSupportFragmentManager() != null ? FragmentUtils.<BeforeFragment>findFragment(getSupportFragmentManager(), BeforeFragment.class, R.id.fragment_container) : null;
    }

    @Override
    public DuringFragment getDuringFragment() {
        return getSupportFragmentManager() != null ? FragmentUtils.<DuringFragment>findFragment(getSupportFragmentManager(), DuringFragment.class, R.id.fragment_container) : null;
    }

    public AfterFragment getAfterFragment() {
        return getSupportFragmentManager() != null ? FragmentUtils.<AfterFragment>findFragment(getSupportFragmentManager(), AfterFragment.class, R.id.fragment_container) : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void showAfterFragment() {
        // Runs only while the inherited resumed flag is set; otherwise the call does nothing and
        // the after screen is not shown. The other show methods have no such guard and always try,
        // relying on their catch blocks.
        if (resumed) {
            try {
                // All four show methods follow the same sequence: build the fragment with its
                // arguments, pop every back-stack entry (a null name plus the inclusive flag
                // clears the whole stack), replace the container with a fade, then set the camera.
                // Building the fragment first means an exception while creating it leaves the
                // current screen untouched.
                AfterFragment fragment = FragmentUtils.<AfterFragment>instantiate(AfterFragment.class, this, AfterFragment.createArguments(getStreamEntity()));
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
                transaction.replace(R.id.fragment_container, fragment).commit();
                // The camera is turned off for the after and countdown screens and on for the
                // before and during screens.
                setCameraActive(false);
                AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.POST_LIVE));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void showBeforeFragment() {
        try {
            // The lobby's arguments come from takeResumeOptions, while the during and countdown
            // screens receive the result of requestDiscard instead.
            BeforeFragment fragment = FragmentUtils.<BeforeFragment>instantiate(BeforeFragment.class, this, takeResumeOptions());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
            transaction.replace(R.id.fragment_container, fragment).commit();
            setCameraActive(true);
            AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.LIVE_LOBBY));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void showDuringFragment() {
        try {
            DuringFragment fragment = FragmentUtils.<DuringFragment>instantiate(DuringFragment.class, this, requestDiscard());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
            transaction.replace(R.id.fragment_container, fragment).commit();
            setCameraActive(true);
            AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.LIVE));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void showShareFragment() {
        try {
            // Shows the countdown fragment with the camera off. Unlike the other show methods, it
            // tracks no navigation event.
            CountdownFragment fragment = FragmentUtils.<CountdownFragment>instantiate(CountdownFragment.class, this, requestDiscard());
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
            transaction.replace(R.id.fragment_container, fragment).commit();
            setCameraActive(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected Bundle onRecoverySent() {
        // Adds recorder state on top of the parent's bundle. Optional entries are written only
        // when set: the place as JSON when tagged, viewer IDs as a long array when selected, and
        // the title when it is non-empty.
        Bundle bundle = super.onRecoverySent();
        if (isTagged()) {
            bundle.putString("com.quariren.android.BUNDLE_STREAM_PLACE", JsonUtils.toJson(getPlace()));
        }
        if (isUnrestricted()) {
            bundle.putLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", SelectionUtils.toLongArray(getSelectedIds()));
        }
        if (!TextUtils.isEmpty(title)) {
            bundle.putCharSequence("com.quariren.android.BUNDLE_STREAM_TITLE", title);
        }
        // This key is written only while busy. restoreState uses its presence to decide whether to
        // restore the privacy level and re-enter the busy state.
        if (busy) {
            bundle.putString("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL", getStreamType());
        }
        // Consumed shares, the pending request code and the privacy level are always written, so
        // the shares list is present even when it is empty.
        bundle.putStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST", new ArrayList<>(getTags()));
        bundle.putInt("com.quariren.android.BUNDLE_PENDING_REQUEST_CODE", getShareMode());
        bundle.putString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", getStreamType());
        return bundle;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A bundle holding the recorder privacy key means the saved instance was busy, so its
        // privacy level is restored through setQuery and busy is set again. Without that key,
        // including when the bundle is null, busy is cleared and a pending share mode of 43696 is
        // reset to -1. Any other pending code is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL")) {
            setQuery(savedInstanceState.getString("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL"));
            setBusy();
        } else {
            clearBusy();
            if (43696 == getShareMode()) {
                setShareMode(-1);
            }
        }
    }

    /**
     * Privacy level reported by getStreamType. It starts as public and is replaced by setQuery.
     */
    private String privacyLevel = "public";

    @Override
    public String getStreamType() {
        return privacyLevel;
    }

    @Override
    public Set<String> getTags() {
        return consumedShares;
    }

    @Override
    public void setTags(Set<String> shares) {
        consumedShares = shares;
    }

    /**
     * -1 is both the initial value and the value restoreState resets to.
     */
    private int pendingRequestCode = -1;

    @Override
    public int getShareMode() {
        return pendingRequestCode;
    }

    @Override
    public void setShareMode(final int requestCode) {
        pendingRequestCode = requestCode;
    }

    private Collection<Long> whiteList;

    /**
     * True when the selection helper finds selected viewer IDs in the whitelist field.
     * onRecoverySent and isWhitelisted both depend on this result.
     */
    @Override
    public boolean isUnrestricted() {
        return SelectionUtils.hasSelection(whiteList);
    }

    @Override
    public Collection<Long> getSelectedIds() {
        // Never returns null: an unset selection reads as an empty set, so callers such as
        // startStreaming can pass it on without a null check.
        return whiteList != null ? whiteList : Collections.< Long > emptySet();
    }

    @Override
    public void setSelectedIds(Collection<Long> selection) {
        whiteList = selection;
    }

    @Override
    public void setQuery(String query) {
        this.privacyLevel = query;
    }

    private Place place;

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public void setPlace(final Place place) {
        this.place = place;
    }

    @Override
    public boolean isTagged() {
        return place != null;
    }

    private CharSequence title;

    @Override
    public final CharSequence getTagText() {
        return title;
    }

    @Override
    public final void setTagText(final CharSequence tag) {
        this.title = tag;
    }

    @Override
    public boolean isWhitelisted() {
        // True only when no stream entity has been created yet, no viewer IDs are selected and the
        // recorder is not busy.
        return getCreateStreamEntity() == null && !isUnrestricted() && !busy;
    }

    private List<Channel> items;

    @Override
    public List<Channel> getWhitelist() {
        return items;
    }

    @Override
    public boolean isSearchActive() {
        // A null channel list and an empty one both count as inactive.
        return items != null && !items.isEmpty();
    }

    @Override
    public void setWhitelist(List<Channel> items) {
        this.items = items;
    }

    @Override
    public void onStreamReady() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Known request codes are only logged by name. Every code, listed or not, is then passed
        // to the parent unchanged.
        switch (requestCode) {
            case 43686: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_INSTALL_WHATSAPP");
                break;
            }
            case 43685: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_INSTALL_MESSENGER");
                break;
            }
            case 43684: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_INSTALL_INDOONA");
                break;
            }
            case 43691: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_SHARE_MORE");
                break;
            }
            case 43690: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_SHARE_INDOONA");
                break;
            }
            case 43689: {
                Logger2.info("StreamRecorderActivity", "REQUEST_CODE_PICKER_PLACE");
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 28 is handled, which is the code showPlacePicker uses for the fine-location
        // request. Results for other codes are neither handled here nor passed to the parent.
        if (requestCode == 28) {
            onLocationPermissionResult(grantResults);
        }
    }

    private void onLocationPermissionResult(final int[] grantResults) {
        // The check is posted through the lifecycle helper as a named task rather than run inline.
        // An empty results array, as delivered when the request is interrupted, counts as denied
        // and shows the long toast.
        lifecycleHelper.post(new BackgroundTask.NamedTask("displayLocationPermissionsResult") {
            @Override
            public void run() {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the fragment and title that showPlacePicker stored before it requested
                    // permission. They are not cleared afterwards.
                    showTagPlaceFragment(pendingFragment, pendingPlaceName);
                } else {
                    showToastWithDuration(R.string.app_location_error_message_permission_not_granted, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void showTagPlaceFragment(final Fragment fragment, final String title) {
        // Arguments stay null when the title is empty, so the tag-place fragment then receives no
        // preset place name.
        Bundle arguments = null;
        if (!TextUtils.isEmpty(title)) {
            arguments = new Bundle();
            arguments.putString("com.quariren.android.BUNDLE_STREAM_PLACE", title);
        }
        Fragment currentFragment = Fragment.instantiate(this, TagPlaceFragment.class.getCanonicalName(), arguments);
        // The caller's fragment becomes the target with code 43689, the code that onActivityResult
        // logs as the place picker.
        currentFragment.setTargetFragment(fragment, 43689);
        replaceFragment(currentFragment, true);
    }

    @Override
    public void handleSdkInitialized() {
        super.handleSdkInitialized();
        // Each of these callbacks forwards to the inherited handler as a numbered message and does
        // nothing when there is no handler.
        if (getHandler() != null) {
            getHandler().obtainMessage(5).sendToTarget();
        }
    }

    @Override
    public void onRecordingFinished() {
        if (getHandler() != null) {
            // Two messages are queued, 2 and then 7, and the same handler receives them in that
            // order.
            getHandler().obtainMessage(2).sendToTarget();
            getHandler().obtainMessage(7).sendToTarget();
        }
    }

    @Override
    public void onBroadcastStarted() {
        super.onBroadcastStarted();
        if (getHandler() != null) {
            getHandler().obtainMessage(4).sendToTarget();
        }
    }

    private ProgressBar progressBar;

    @Override
    public void bindViews() {
        super.bindViews();
        // Looked up after the parent binds its views; onDestroy drops the reference again.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressBar = null;
    }

    @Override
    public void startStreaming() {
        // Gets the uploader instance for the created stream entity, passing the selected IDs run
        // through withoutAll, then uploads its next batch. Nothing else happens here.
        ViewerBatchUploader.getInstance(getCreateStreamEntity(), SelectionUtils.withoutAll(getSelectedIds())).uploadNextBatch();
    }

    private int orientation;

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on each resume so that onConfigurationChanged can tell whether the orientation
        // actually changed.
        orientation = OrientationUtils.getOrientation(this);
    }

    /**
     * Set only when showPlacePicker has to request permission, and read when the permission result
     * arrives.
     */
    private Fragment pendingFragment;
    private String pendingPlaceName;

    @Override
    public void showPlacePicker(final Fragment fragment, final String title) {
        // If permission is already granted, the tag-place screen opens at once. Otherwise the
        // target fragment and title are stored and a request is made with code 28, which continues
        // in onLocationPermissionResult.
        PermissionUtils.PermissionStatus fineLocationStatus = PermissionUtils.getPermissionStatus(this, "android.permission.ACCESS_FINE_LOCATION");
        Logger2.debug("StreamRecorderActivity", "fineLocPermStatus: " + fineLocationStatus.toString());
        if (PermissionUtils.PermissionStatus.GRANTED == fineLocationStatus) {
            showTagPlaceFragment(fragment, title);
        } else {
            pendingFragment = fragment;
            pendingPlaceName = title;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 28);
        }
    }

    @Override
    public void showPrivateShareDialog(final Fragment fragment, final Collection<Long> data) {
        // Follows the same pattern as showTagPlaceFragment. Selected IDs go in as a long array
        // only when there is a selection, and the caller becomes the target with code 43700.
        Bundle arguments = null;
        if (SelectionUtils.hasSelection(data)) {
            arguments = new Bundle();
            arguments.putLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", SelectionUtils.toLongArray(data));
        }
        Fragment currentFragment = Fragment.instantiate(this, PrivateShareFragment.class.getCanonicalName(), arguments);
        currentFragment.setTargetFragment(fragment, 43700);
        replaceFragment(currentFragment, true);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change triggers any work. The stored orientation is updated
        // first, then the before fragment is reattached if it is added and not being removed. The
        // after fragment is tried only when the before fragment does not qualify, and all other
        // fragments are left alone.
        if (OrientationUtils.hasOrientationChanged(orientation, this)) {
            orientation = OrientationUtils.getOrientation(this);
            if (getBeforeFragment() != null && getBeforeFragment().isAdded() && !getBeforeFragment().isRemoving()) {
                reattachFragmentDeferred(getBeforeFragment());
            } else if (getAfterFragment() != null && getAfterFragment().isAdded() && !getAfterFragment().isRemoving()) {
                reattachFragmentDeferred(getAfterFragment());
            }
        }
    }

    @Override
    public void keepScreenOn() {
        ScreenUtils.keepScreenOn(this);
    }

    @Override
    public void allowScreenOff() {
        ScreenUtils.allowScreenOff(this);
    }

    @Override
    public void hideProgress() {
        ViewVisibility.setVisibilityIfChanged(progressBar, View.GONE);
    }

    @Override
    public void showProgress() {
        ViewVisibility.setVisibilityIfChanged(progressBar, View.VISIBLE);
    }
}
