/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102104.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class InactiveUserLoginAttemptException extends QuarirenException {

    public InactiveUserLoginAttemptException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
