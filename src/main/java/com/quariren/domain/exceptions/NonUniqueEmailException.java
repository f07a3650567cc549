/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102103.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class NonUniqueEmailException extends QuarirenException {

    public NonUniqueEmailException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
