/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102100.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class EmailMissingException extends QuarirenException {

    public EmailMissingException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
