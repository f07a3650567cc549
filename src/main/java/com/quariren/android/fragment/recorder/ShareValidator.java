/*
 * Checks the share settings of a PrivateShareFragment or BeforeFragment. Each check returns 1 when
 * valid, or a negative code that getErrorMessage maps to a string resource. Each validator tests
 * two rules in order: at least one channel must be selected, then a non-public share with no
 * stream yet must have a whitelist. The whitelist variants differ only in returning -3 and -4
 * instead of -1 and -2.
 */
package com.quariren.android.fragment.recorder;

import android.util.SparseIntArray;

import com.quariren.android.R;

/**
 * Validation results: 1 when valid, negative error codes otherwise.
 */
public class ShareValidator {

    /**
     * Static, so it is shared by all instances; codes -2 and -4 map to the same message.
     */
    private static final SparseIntArray errorCodes = new SparseIntArray();
    static {
        errorCodes.append(-1, R.string.validation_error_empty_tag_go_live);
        errorCodes.append(-2, R.string.validation_error_empty_whitelist_golive);
        errorCodes.append(-3, R.string.validation_error_empty_tag_share);
        errorCodes.append(-4, R.string.validation_error_empty_whitelist_golive);
    }

    public int getErrorMessage(int errorCode) {
        // SparseIntArray.get returns 0 for keys it lacks, so the success value 1 yields 0.
        return errorCodes.get(errorCode);
    }

	int validatePrivateShare(PrivateShareFragment privateShare) {
		// A null or empty channel selection fails first, before privacy is looked at.
		if (privateShare.getSelectedChannels() == null || privateShare.getSelectedChannels().isEmpty()) {
			return -1;
		} else if (!"public".equalsIgnoreCase(privateShare.getPrivacyLevel())
				&& privateShare.getCreatedStream() == null
				&& privateShare.getWhitelistIds().isEmpty()
				&& privateShare.getWhiteListIds().isEmpty()) {
			// Reached only when privacy is not "public" in any letter case, no stream was created
			// and both whitelist id collections are empty; for example "private" with nothing
			// whitelisted gives -2, while "PUBLIC" passes.
			return -2;
		}
		return 1;
	}

	int validatePrivateShareWhitelist(PrivateShareFragment privateShare) {
		if (privateShare.getSelectedChannels() == null || privateShare.getSelectedChannels().isEmpty()) {
			return -3;
		} else if (!"public".equalsIgnoreCase(privateShare.getPrivacyLevel())
				&& privateShare.getCreatedStream() == null
				&& privateShare.getWhitelistIds().isEmpty()
				&& privateShare.getWhiteListIds().isEmpty()) {
			return -4;
		}
		return 1;
	}

	public int validateBeforeShare(BeforeFragment beforeShare) {
        if (beforeShare.getSelectedChannels() == null || beforeShare.getSelectedChannels().isEmpty()) {
            return -1;
        } else if (!"public".equalsIgnoreCase(beforeShare.getPrivacyLevel())
                && beforeShare.getStreamEntity() == null
                && !beforeShare.hasWhitelist()) {
            // Here a single hasWhitelist check takes the place of the two id collections used for
            // PrivateShareFragment.
            return -2;
        }
        return 1;
    }

    public int validateBeforeWhitelist(BeforeFragment beforeShare) {
        if (beforeShare.getSelectedChannels() == null || beforeShare.getSelectedChannels().isEmpty()) {
            return -3;
        } else if (!"public".equalsIgnoreCase(beforeShare.getPrivacyLevel())
                && beforeShare.getStreamEntity() == null
                && !beforeShare.hasWhitelist()) {
            return -4;
        }
        return 1;
    }
}
