/*
 * A list preference for the language of the user's live streams. Construction builds the codes
 * from the TV languages plus the device and keyboard languages, sorts them and labels each one
 * with its name in its own locale, then shows the saved profile language. Picking a code updates
 * the summary and sends the code to the user repository; picking "more" opens a second dialog with
 * the fixed LIVE_LANGUAGE_CODES. A static showLanguageDialog offers the same two-step choice
 * outside a preference screen. The selection index, the chosen code, the open dialog and both
 * language lists are static fields, and each dialog method resets the selection and the dialog
 * before it builds its own.
 */
package com.quariren.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.AppConstants;
import com.quariren.android.R;
import com.quariren.android.activity.streamagotv.LanguageFilterPreference;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.LocaleUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.network.callback.NoOpCallback;
import com.quariren.domain.repository.UserRepository;
import com.quariren.sdk.model.UserByUserIdResponseBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuarirenStreamLanguagePreference extends ListPreference implements Preference.OnPreferenceChangeListener {

    /**
     * -1 means nothing is picked; the adapters' getView checks each row against it, so recycled
     * rows show the right check mark.
     */
    private static int selectedIndex;
    /**
     * Written by the item-click handlers and read by the OK listeners and the update callbacks
     * after the server replies.
     */
    private static String selectedLanguage;
    /**
     * Parallel to languageCodes: label i describes code i. Both lists are static, so every
     * instance and dialog shares them, and each loadLanguages call replaces them.
     */
    private static ArrayList<String> languageLabels;
    private static ArrayList<String> languageCodes;
    /**
     * The dialog on screen now; item clicks enable its OK button and the update callbacks dismiss
     * it.
     */
    private static AlertDialog dialog;

    /**
     * Used only for updates made through the preference itself. On success the cached user is
     * refreshed through the session graph; an HTTP error or a network failure only shows a toast,
     * and the summary, already changed, is not reverted.
     */
    private final Callback<UserByUserIdResponseBody> responseCallback = new Callback<UserByUserIdResponseBody>() {
        @Override
        public void onResponse(final Call<UserByUserIdResponseBody> call, final Response<UserByUserIdResponseBody> response) {
            if (response.isSuccessful()) {
                UserSession.getGraph().refreshUser(new NoOpCallback());
            } else {
                Toaster.showToast(getContext(), R.string.an_error_occurred);
            }
        }

        @Override
        public void onFailure(final Call<UserByUserIdResponseBody> call, final Throwable t) {
            Toaster.showToast(getContext(), R.string.app_network_error);
        }
    };
    /**
     * Receives the chosen code only after the server has accepted the update.
     */
    public interface LanguageSelectionListener {
        void onLanguageSelected(String language);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuarirenStreamLanguagePreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuarirenStreamLanguagePreference(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QuarirenStreamLanguagePreference(
            Context context,
            AttributeSet attrs
    ) {
        super(context, attrs);
        init();
    }

    public QuarirenStreamLanguagePreference(Context context) {
        super(context);
        init();
    }

    /**
     * The order matters: the static lists must be loaded before applyEntries copies them, and the
     * listener must be registered before the saved value is shown.
     */
    private void init() {

        loadLanguages(getContext());
        applyEntries();

        //register for changes
        setOnPreferenceChangeListener(this);

        //set the saved profile language
        setValue(LanguageApi.getProfileLanguage());
        // sendResponse is false, so showing the saved language at start-up sets the summary
        // without sending a request.
        handleValueChange(this, LanguageApi.getProfileLanguage(), false);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // handleValueChange always returns true, so ListPreference stores newValue, "more"
        // included.
        return handleValueChange(preference, newValue, true);
    }

    private boolean handleValueChange(final Preference preference, final Object newValue, boolean sendResponse) {
        if ((newValue == null) || TextUtils.isEmpty(newValue.toString())) {
            preference.setSummary(R.string.app_string_summary_language_not_set);
        } else if (newValue.equals("more")) {
            // The summary is not changed here; the lambda runs only after the live-language
            // dialog's own request succeeds, and then updates the summary with the chosen code
            // and, because sendResponse is true, sends it again through responseCallback.
            showLiveLanguageDialog(getContext(), s -> applySelection(preference, sendResponse, s));
        } else {
            updateSummary(preference, newValue.toString(), sendResponse);
        }

        return true;
    }

    private void applySelection(final Preference preference, final boolean sendResponse, final String language) {
        updateSummary(preference, language, sendResponse);
    }

    private void updateSummary(final Preference preference, final String languageCode, boolean sendResponse) {
        try {
            // The locale's name is written in that same locale; if toLocale returns the German
            // locale for "de", the summary reads "Deutsch".
            final Locale locale = LocaleUtils.toLocale(languageCode);
            preference.setSummary(LanguageFilterPreference.capitalize(locale.getDisplayName(locale)));
        } catch (final Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if (sendResponse) {
            sendLanguageUpdate(responseCallback, languageCode);
        }
    }

    /**
     * Static, so it rebuilds the shared lists for every instance and for the static dialog.
     */
    private static void loadLanguages(final Context context) {
        languageCodes = new ArrayList<>(LanguageApi.getTvLanguages());
        languageLabels = new ArrayList<>();

        try {
            final String deviceLanguage = LanguageApi.getDeviceLanguage();

            // The device language is added only if it is not already listed; if reading it throws,
            // the list keeps the TV languages alone.
            if (!languageCodes.contains(deviceLanguage)) {
                languageCodes.add(deviceLanguage);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            final String keyboardLanguage = LanguageApi.getKeyboardLanguage();

            if (!languageCodes.contains(keyboardLanguage)) {
                languageCodes.add(keyboardLanguage);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        try {
            // remove(Object) drops only the first match and returns true, so the loop runs until
            // no null is left; [en, null, null] takes two passes.
            while (languageCodes.remove(null)) {
                Logger2.log("QuarirenStreamLanguagePreference", "languagesCodes: removed null value");
            }

            // Empty codes are removed the same way, so no entry can have a blank label or an empty
            // value.
            while (languageCodes.remove("")) {
                Logger2.log("QuarirenStreamLanguagePreference", "languagesCodes: removed empty value");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Sorting comes before the labels are built, so labels follow the sorted order of the
        // codes.
        Collections.sort(languageCodes, LanguageApi.getLanguageComparator());

        for (final String languageCode : languageCodes) {
            // The "more" entry gets a localized title instead of a locale name.
            if (LanguageApi.isMoreLanguage(languageCode)) {
                languageLabels.add(context.getString(R.string.app_others_languages_title));
            } else {
                //add a simple string representation of the language
                final Locale locale = LocaleUtils.toLocale(languageCode);
                languageLabels.add(LanguageFilterPreference.capitalize(locale.getDisplayName(locale)));
            }
        }
    }

    private void applyEntries() {
        // Both lists are set by loadLanguages before this runs; the check keeps null arrays out of
        // the preference.
        if ((languageLabels != null) && (languageCodes != null)) {
            setEntries(languageLabels.toArray(new String[languageLabels.size()]));
            setEntryValues(languageCodes.toArray(new String[languageCodes.size()]));
        }
    }

    @Override
    public void onClick() {
        // The dialog opens first and the analytics event is tracked afterwards.
        super.onClick();
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.LANGUAGE_OF_YOUR_LIVE));
    }

    /**
     * A standalone two-step language picker: the OK button stays disabled until a row is picked,
     * picking "more" opens the live-language dialog at once, and the listener callback runs only
     * after the server accepts the code. Any exception while building the dialog is logged, and no
     * dialog appears.
     */
    public static void showLanguageDialog(Context context, LanguageSelectionListener callback) {
        try {

            // The static selection from any earlier dialog is cleared so that it cannot carry over
            // into this one.
            selectedIndex = -1;
            selectedLanguage = null;
            dialog = null;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_language, null);
            final ListView listView = (ListView) view.findViewById(R.id.listView);
            final View progressView = view.findViewById(R.id.progressBarDialog);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                // Shared by both paths of this listener: it dismisses whatever dialog the static
                // field points to, and on success notifies the caller before it refreshes the
                // user.
                final Callback<UserByUserIdResponseBody> updateCallback = new Callback<UserByUserIdResponseBody>() {
                    @Override
                    public void onResponse(final Call<UserByUserIdResponseBody> call, final Response<UserByUserIdResponseBody> response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            if (callback != null) {
                                callback.onLanguageSelected(selectedLanguage);
                            }

                            UserSession.getGraph().refreshUser(new NoOpCallback());
                        } else {
                            Toaster.showToast(context, R.string.an_error_occurred);
                        }
                    }

                    @Override
                    public void onFailure(final Call<UserByUserIdResponseBody> call, final Throwable t) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Toaster.showToast(context, R.string.app_network_error);
                    }
                };

                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // With nothing picked, pressing OK does nothing.
                    if (!TextUtils.isEmpty(selectedLanguage)) {
                        // For "more", this dialog closes and the live list opens. selectLanguage
                        // runs after the live dialog's own request succeeds; it stores the code
                        // and sends it again through updateCallback, which then notifies the
                        // caller.
                        if (selectedLanguage.equals("more")) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            showLiveLanguageDialog(context, s -> selectLanguage(s));
                        } else {
                            // The list is hidden and a progress view shown while the update
                            // request is running.
                            if (listView != null) {
                                listView.setVisibility(View.GONE);
                            }

                            if (progressView != null) {
                                progressView.setVisibility(View.VISIBLE);
                            }

                            sendLanguageUpdate(updateCallback, selectedLanguage);
                        }
                    }
                }

                private void selectLanguage(final String s) {
                    selectedLanguage = s;
                    sendLanguageUpdate(updateCallback, s);
                }
            };

            builder.setTitle(R.string.pref_select_live_language_title);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, listener);
            builder.setView(view);

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.select_dialog_singlechoice) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);

                    if (view instanceof CheckedTextView) {
                        ((CheckedTextView) view).setChecked(position == selectedIndex);
                    }

                    return view;
                }
            };
            // Must run before addAll, so that row positions line up with the indexes of
            // languageCodes used in selectLanguageItem.
            loadLanguages(context);

            adapter.addAll(languageLabels);

            // AlertDialog creates its buttons only when shown, so show() must come before
            // getButton below.
            dialog = builder.show();

            listView.setAdapter(adapter);
            // The click listener is passed along, so picking "more" can trigger it without OK
            // being pressed.
            listView.setOnItemClickListener((parent, view1, position, id) -> selectLanguageItem(listener, parent, view1, position, id));

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Marks only the clicked row among the visible children, records its code and enables OK. For
     * "more" it calls the OK listener directly; null and 0 are passed because that listener reads
     * neither argument.
     */
    private static void selectLanguageItem(final DialogInterface.OnClickListener listener, final AdapterView parent, final View view, final int position, final long id) {
        selectedIndex = position;

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setChecked(false);
            }
        }

        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(true);
        }

        // Valid because the adapter's rows were added from languageLabels, which runs parallel to
        // languageCodes.
        selectedLanguage = languageCodes.get(position);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

        if ("more".equals(selectedLanguage)) {
            listener.onClick(null, 0);
        }
    }

    /**
     * Shows the fixed LIVE_LANGUAGE_CODES list; when the server accepts the chosen code the
     * callback receives it. Because it resets the static selection and dialog, the dialog that
     * opened it can no longer be reached through those fields.
     */
    private static void showLiveLanguageDialog(Context context, LanguageSelectionListener callback) {
        try {

            selectedIndex = -1;
            selectedLanguage = null;
            dialog = null;

            // labels[i] is the own-locale name of LIVE_LANGUAGE_CODES[i], so a row position is
            // also an index into that array.
            final String[] labels = new String[AppConstants.LIVE_LANGUAGE_CODES.length];

            for (int i = 0; i < AppConstants.LIVE_LANGUAGE_CODES.length; i++) {
                final Locale locale = LocaleUtils.toLocale(AppConstants.LIVE_LANGUAGE_CODES[i]);
                labels[i] = LanguageFilterPreference.capitalize(locale.getDisplayName(locale));
            }

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_language, null);
            final ListView listView = (ListView) view.findViewById(R.id.listView);
            final View progressView = view.findViewById(R.id.progressBarDialog);
            // The list fills the dialog's height, and the message view that this layout has is
            // hidden.
            listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            view.findViewById(R.id.language_message).setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.pref_select_live_language_title);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                final Callback<UserByUserIdResponseBody> updateCallback = new Callback<UserByUserIdResponseBody>() {
                    @Override
                    public void onResponse(final Call<UserByUserIdResponseBody> call, final Response<UserByUserIdResponseBody> response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            if (callback != null) {
                                callback.onLanguageSelected(selectedLanguage);
                            }

                            UserSession.getGraph().refreshUser(new NoOpCallback());
                        } else {
                            Toaster.showToast(context, R.string.an_error_occurred);
                        }
                    }

                    @Override
                    public void onFailure(final Call<UserByUserIdResponseBody> call, final Throwable t) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Toaster.showToast(context, R.string.app_network_error);
                    }
                };

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Pressing OK does nothing until a row has been picked.
                    if (!TextUtils.isEmpty(selectedLanguage)) {
                        listView.setVisibility(View.GONE);

                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }

                        sendLanguageUpdate(updateCallback, selectedLanguage);
                    }
                }
            });

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.select_dialog_singlechoice) {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);

                    if (view instanceof CheckedTextView) {
                        ((CheckedTextView) view).setChecked(position == selectedIndex);
                    }

                    return view;
                }
            };

            adapter.addAll(labels);

            builder.setView(view);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view1, position, id) -> selectSupportedLanguage(parent, view1, position, id));

            // Shown before the button is looked up, as getButton needs a shown dialog; OK stays
            // off until selectSupportedLanguage enables it.
            dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static void selectSupportedLanguage(final AdapterView parent, final View view, final int position, final long id) {
        selectedIndex = position;

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setChecked(false);
            }
        }

        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(true);
        }

        // The row position indexes the constant array directly, which matches the labels built
        // from it.
        selectedLanguage = AppConstants.LIVE_LANGUAGE_CODES[position];

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    /**
     * Builds a repository from the session graph on every call and sends the code as the third
     * argument, with the other data arguments null; the outcome goes only to the callback given.
     */
    private static void sendLanguageUpdate(Callback<UserByUserIdResponseBody> callback, String selectedLanguage) {
        UserRepository.Factory.create(UserSession.getGraph())
                .updateUserData2(
                        callback,
                        null,
                        selectedLanguage,
                        null
                );

    }
}
