/*
 * A list preference for broadcast quality that works only on devices DeviceSupport accepts; on
 * others its summary is empty and a click shows a toast instead of the dialog. On a supported
 * device, construction first selects the saved quality key and then fills the choices. On Lollipop
 * and later it creates the ZixiOnAirSdk, and its choices come from the SDK's supported presets
 * once the SDK reports that it is initialized. Earlier versions, or an empty mapping of those
 * presets, offer only MEDIUM. Labels and keys are built from one list in one order, so each entry
 * sits at the same index as its value.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamSettings;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.recorder.DeviceSupport;
import com.quariren.android.recorder.OnAirEventsAdapter;
import com.quariren.android.recorder.VideoQualityHelper;
import com.quariren.android.utils.Toaster;
import com.velnorel.onairsdk.ZixiOnAirSdk;
import com.velnorel.onairsdk.events.ZixiOnAirStatusEvents;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuarirenQualityPreference extends ListPreference {

    /**
     * Computed once in every constructor and checked by initialize, getSummary and onClick, so a
     * device that is not supported never loads a value or any options.
     */
    private final boolean featureSupported;

    /**
     * Set only in initZixiSdk; holds the handler that is registered with the SDK.
     */
    private ZixiOnAirStatusEvents statusEvents;

    public QuarirenQualityPreference(Context context) {
        super(context);
        // Must be assigned before initialize(), because initialize reads it to decide whether to
        // load anything.
        featureSupported = DeviceSupport.isSupportedDevice();
        initialize();
    }

    public QuarirenQualityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        featureSupported = DeviceSupport.isSupportedDevice();
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public QuarirenQualityPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        featureSupported = DeviceSupport.isSupportedDevice();
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public QuarirenQualityPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        featureSupported = DeviceSupport.isSupportedDevice();
        initialize();
    }

    /**
     * The saved value is set before any entries exist; on the SDK path the entries stay null until
     * the SDK's initialized callback fills them.
     */
    private void initialize() {
        if (featureSupported) {
            loadSavedValue();
            loadQualityOptions();
        }
    }

    @Override
    public CharSequence getSummary() {
        if (featureSupported) {
            // findIndexOfValue gives -1 when the saved key is not among the current entry values,
            // for example before the SDK callback or when the device lacks that preset, and the
            // summary is then null.
            final int index = findIndexOfValue(getValue());
            return index >= 0 ? getEntries()[index] : null;
        } else {
            return "";
        }
    }

    @Override
    protected void onClick() {
        if (featureSupported) {
            // Entries are null until loadQualityOptions or the SDK callback has filled them, so a
            // click before that shows an error toast instead of an empty dialog.
            if ((getEntries() != null) && (getEntryValues() != null)) {
                super.onClick();
                AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.BROADCAST_QUALITY));
            } else {
                Toaster.showToast(getContext(), R.string.an_error_occurred);
            }
        } else {
            Toaster.showToast(getContext(), R.string.app_device_does_not_support_feature);
        }
    }

    ///////////////
    // PRIVATE ///
    /////////////


    private void loadSavedValue() {
        //set saved value
        final StreamSettings.Quality quality = VideoQualityHelper.getSelectedQuality(getContext());
        // The key must match one of the entry values set later for getSummary to find a label for
        // it.
        setValue(quality.getKey());
    }

    private void loadQualityOptions() {
        // This check matches the @RequiresApi on initZixiSdk, so the SDK is never created below
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initZixiSdk();
        } else {
            setDefaultQuality();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initZixiSdk() {
        ZixiOnAirSdk sdk = new ZixiOnAirSdk(getContext());

        statusEvents = new OnAirEventsAdapter() {
            @Override
            public void zixiOnAirSdkInitialized() {
                // The supported presets are read only inside this callback, after the SDK says it
                // is initialized; a null or empty result falls back to MEDIUM.
                List<StreamSettings.Quality> qualities = VideoQualityHelper.getSupportedQualities(sdk.getSupportedPresets());

                if ((qualities == null) || qualities.isEmpty()) {
                    setDefaultQuality();
                } else {
                    setQualities(qualities);
                }
            }
        };
        // The handler is attached before initialize() is called, so the initialized event can
        // reach it.
        sdk.setStatusEventsHandler(statusEvents);
        sdk.initialize(1, 1, 0);
    }

    private void setDefaultQuality() {
        // The fallback list has one element, so the dialog offers only MEDIUM, with one label and
        // one key.
        setQualities(Collections.singletonList(StreamSettings.Quality.MEDIUM));
    }

    /**
     * Both helpers walk the same list in the same order, so entry i and entry value i describe the
     * same quality.
     */
    private void setQualities(List<StreamSettings.Quality> qualities) {
        setQualityNames(qualities);
        setQualityValues(qualities);
    }

    private void setQualityNames(List<StreamSettings.Quality> qualities) {
        final List<String> values = new LinkedList<>();

        for (final StreamSettings.Quality quality : qualities) {
            // Each label is the string resource of the quality, resolved in the current context's
            // locale.
            values.add(getContext().getString(quality.getLabelRes()));
        }

        // For a list of [MEDIUM] this yields a one-element array holding MEDIUM's label.
        setEntries(values.toArray(new CharSequence[values.size()]));
    }

    private void setQualityValues(List<StreamSettings.Quality> qualities) {
        final List<String> values = new LinkedList<>();

        for (final StreamSettings.Quality quality : qualities) {
            values.add(quality.getKey());
        }

        // These keys are what setValue and findIndexOfValue compare against, so they must use the
        // same getKey() values that loadSavedValue stores.
        setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

}
