/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response whose
 * Error code is 102102.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class BannedUserLoginAttemptException extends QuarirenException {

    public BannedUserLoginAttemptException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
