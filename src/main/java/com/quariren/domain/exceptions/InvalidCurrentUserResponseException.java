package com.quariren.domain.exceptions;

import com.quariren.sdk.model.CurrentUser;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Unchecked, unlike QuarirenException. The call must be non-null because the message is built
 * from call.request().url().
 */
public class InvalidCurrentUserResponseException extends RuntimeException {

    public InvalidCurrentUserResponseException(Call<CurrentUser> call, Response<CurrentUser> response) {
        super(call.request().url().toString() + response.toString());
    }

    public InvalidCurrentUserResponseException(Call<CurrentUser> call, Throwable error) {
        super(call.request().url().toString(), error);
    }

}
