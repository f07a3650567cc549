/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns for a failed response with Error
 * code 102110.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class SocialAccountAlreadyExistsException extends QuarirenException {

    public SocialAccountAlreadyExistsException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }

}
