/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102105.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class InvalidPasswordException extends QuarirenException {

    public InvalidPasswordException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
