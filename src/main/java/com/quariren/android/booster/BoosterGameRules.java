/*
 * Opens a game's rules page in a web view and records, per game id, whether that page has been
 * opened. The URL is a format template from the configuration with the game id filled in.
 * showRulesIfNeeded reads a boolean preference keyed by the id, sets it, then opens the page, so
 * the automatic display happens once per game on the device, while showRules opens it on every
 * call.
 */
package com.quariren.android.booster;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.PreferencesUtils;
import com.quariren.sdk.model.BoosterGame;

public class BoosterGameRules {

    private static final String TAG = "a";

    public void showRules(Context context, BoosterGame game) {
        try {
            // An exception from reading the configuration, formatting the template or starting the
            // web view is logged and sent to Crashlytics instead of reaching the caller.
            IntentLauncher.startWebView(context, String.format(
                ConfigurationManager.getInstance().getConfiguration().getInfoPages()
                                    .getBoosterGameRules(), game.getId()));
        } catch (Exception e) {
            Logger2.logError(TAG, "Exception during show", e);
            Crashlytics.logException(e);
        }
    }

    public void showRulesIfNeeded(Context context, BoosterGame game) {
        if (!wasRulesShown(context, game)) {
            // The flag is written before the page opens, so if opening fails the rules are not
            // shown automatically again for that game.
            markRulesShown(context, game);
            showRules(context, game);
        }
    }

    private boolean wasRulesShown(Context context, BoosterGame game) {
        return PreferencesUtils.getPreferences(context)
                               .getBoolean(getRulesPrefKey(game), false);
    }

    private void markRulesShown(Context context, BoosterGame game) {
        PreferencesUtils.getEditor(context).putBoolean(getRulesPrefKey(game), true).apply();
    }

    private String getRulesPrefKey(BoosterGame game) {
        // For example, a game whose id is 42 uses the key pref_key_booster_game_rules_showed_42.
        return String.format("pref_key_booster_game_rules_showed_%s", game.getId());
    }

}
