/*
 * Unchecked exception built by ErrorMapper.loginResponseException, whose message is a fixed prefix
 * followed by response.toString().
 */
package com.quariren.domain.exceptions;

import com.quariren.sdk.model.LoginResponse;

import retrofit2.Response;

public class InvalidLoginResponseException extends RuntimeException {

    public InvalidLoginResponseException(Response<LoginResponse> response) {
        super("InvalidLoginResponseException: " + response.toString());
    }

}
