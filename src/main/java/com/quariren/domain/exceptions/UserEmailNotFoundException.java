/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102109.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class UserEmailNotFoundException extends QuarirenException {

    public UserEmailNotFoundException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
