/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102400.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class ValidationException extends QuarirenException {

    public ValidationException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
