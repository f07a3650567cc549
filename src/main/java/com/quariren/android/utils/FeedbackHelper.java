/*
 * Opens the support channel: the configured website for the current language if one exists,
 * otherwise an e-mail chooser addressed from configuration, with built-in address and subject used
 * when those are blank.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.SupportContact;

import javax.annotation.Nonnull;

public class FeedbackHelper {

    public static void openContactUs(@Nonnull Context context) {
        // The outer try also catches failures from startActivity, such as no app handling the
        // intent; these are logged, not rethrown.
        try {
            String email = null;
            String subject = null;
            String websiteUrl = null;
            // Any failure reading configuration is logged and leaves the values null, so the
            // built-in fallbacks below apply.
            try
            {
                SupportContact support = ConfigurationManager.getInstance().getConfiguration().getSupportContact();
                email = support.getEmailAddress();
                subject = support.getEmailSubject();
                websiteUrl = support.getWebsite(LanguageCodeUtils.getCurrentLocale().getLanguage());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // a configured support website wins over the e-mail fallback
            if (!TextUtils.isEmpty(websiteUrl))
            {
                // ACTION_VIEW hands the URL to whichever app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                context.startActivity(intent);
                return;
            }

            if (TextUtils.isEmpty(email)) email = "support@app.example";
            if (TextUtils.isEmpty(subject)) subject = "Sample App - Feedback from Android";

            // ACTION_SENDTO with a mailto URI limits targets to e-mail apps; the chooser is titled
            // with the contact-us string.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.pref_title_preference_contact_us));
            context.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
