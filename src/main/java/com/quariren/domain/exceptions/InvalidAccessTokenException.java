/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102101.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class InvalidAccessTokenException extends QuarirenException {

    public InvalidAccessTokenException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
