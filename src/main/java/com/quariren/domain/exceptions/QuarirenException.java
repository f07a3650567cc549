/*
 * Checked base exception for parsed server errors, holding the detail message, the parsed Error
 * and the response's HTTP status code.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class QuarirenException extends Exception {
    private final Error error;
    private final int code;

    public QuarirenException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage);
        this.error = error;
        this.code = httpResponseStatusCode;
    }

}
