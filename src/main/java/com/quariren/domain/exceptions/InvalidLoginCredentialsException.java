/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102106.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class InvalidLoginCredentialsException extends QuarirenException {

    public InvalidLoginCredentialsException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
