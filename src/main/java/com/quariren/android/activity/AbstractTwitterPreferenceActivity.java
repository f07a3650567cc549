/*
 * Extends the Facebook preference handling to Twitter: activity results pass through the Facebook
 * chain first and then to TwitterManager, and getTwitterAccount picks the Twitter entry from the
 * same repository list.
 */
package com.quariren.android.activity;

import android.content.Intent;

import com.quariren.android.social.TwitterManager;
import com.quariren.domain.util.SocialAccountUtils;
import com.quariren.sdk.model.UserSocialAccount;

public abstract class AbstractTwitterPreferenceActivity extends AbstractFacebookPreferenceActivity {

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwitterManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public UserSocialAccount getTwitterAccount() {
        return SocialAccountUtils.findByType(createUserSubscriber(), UserSocialAccount.TypeEnum.TWITTER);
    }
}
