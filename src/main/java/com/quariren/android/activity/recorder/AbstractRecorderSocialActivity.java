/*
 * Adds Twitter sharing to the recorder. Activity results are passed on to TwitterManager, and a
 * thumbnail upload may post a tweet with the image and the stream's short URL. deleteSharedStatus
 * removes that tweet by the status id that the parent's onUserSuccess stored in the message
 * bundle.
 */
package com.quariren.android.activity.recorder;

import android.content.Intent;
import android.os.Bundle;

import com.quariren.android.R;
import com.quariren.android.social.TwitterManager;
import com.quariren.android.utils.ConsumedIdUtils;

import java.util.ArrayList;

/**
 * Custom root activity for recording activities.
 */
public abstract class AbstractRecorderSocialActivity extends AbstractRecorderZixiActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwitterManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void uploadThumbnail(byte[] thumbnailData) {
        super.uploadThumbnail(thumbnailData);
        // The parent upload always runs first; a tweet needs both a message bundle and a created
        // stream.
        if (requestDiscard() == null ||
                getCreateStreamEntity() == null) {
            return;
        }

        // The checks read a copy of the bundle, so they cannot change the stored one.
        Bundle discard = new Bundle(requestDiscard());
        boolean isPublic = isPublic(discard);
        // Tweets only when the bundle's consumed-id list contains the current consumed id and the
        // privacy level is public.
        if (isAlreadyShared(discard)) {
            if (isPublic) {
                shareStreamMessage(thumbnailData);
            }
        }
    }

    private void shareStreamMessage(byte[] thumbnailImage) {
        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.app_i_m_live_now_on_quariren_hashtag_,
                getCreateStreamEntity().getShortUrl()));
        TwitterManager.getInstance().tweetWithImage(message.toString(), thumbnailImage);
    }

    private boolean isPublic(Bundle messageBundle) {
        // A missing privacy level counts as "public", and the compare ignores case, so "PUBLIC"
        // also passes.
        String privacyLevel = messageBundle.getString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", "public");
        return "public".equalsIgnoreCase(privacyLevel);
    }

    private boolean isAlreadyShared(Bundle messageBundle) {
        ArrayList<String> consumedIds = messageBundle.getStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST");
        // A missing list means the stream was not shared, so no tweet is posted.
        return consumedIds != null && consumedIds.contains(ConsumedIdUtils.getConsumedId());
    }

    @Override
    protected void deleteSharedStatus() {
        Bundle activitySavedData = requestDiscard();
        // Acts only when a status id is present, which happens after a successful tweet callback
        // while a bundle was set.
        if (activitySavedData != null
                && activitySavedData.containsKey("com.quariren.android.BUNDLE_SHARE_TWITTER_STATUS_ID")) {
            Long statusId = activitySavedData.getLong("com.quariren.android.BUNDLE_SHARE_TWITTER_STATUS_ID");
            TwitterManager.getInstance().deleteStatus(statusId.longValue());
        }
    }
}
