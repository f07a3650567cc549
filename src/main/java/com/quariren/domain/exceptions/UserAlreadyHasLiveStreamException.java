/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 104100.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class UserAlreadyHasLiveStreamException extends QuarirenException {

    public UserAlreadyHasLiveStreamException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
