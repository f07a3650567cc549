/*
 * Checked QuarirenException that ErrorMapper.fromResponse returns when a failed response's parsed
 * Error has code 102108.
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.Error;

public class AccessTokenSocialAccountNotMatchingExistingSocialAccountException
        extends QuarirenException {
    public AccessTokenSocialAccountNotMatchingExistingSocialAccountException(String detailMessage, Error error, int httpResponseStatusCode) {
        super(detailMessage, error, httpResponseStatusCode);
    }
}
