/*
 * Turns Retrofit responses and call failures into exceptions that callers pass on; each factory
 * returns its exception and throws nothing. fromResponse reads a failed response's error body
 * through parseErrorBody, which uses Gson to parse the JSON into an Error. It then picks a
 * QuarirenException subclass by the Error's numeric code. The other factories wrap the call or
 * response in unchecked exceptions. logError prints the stack traces of read and parse failures.
 */
package com.quariren.domain.exceptions;

import com.google.gson.GsonBuilder;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.Error;
import com.quariren.sdk.model.LoginResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorMapper {

    /**
     * Returns rather than throws. For example, nullPointerFor(CurrentUser.class) has the message
     * "com.quariren.sdk.model.CurrentUser is null".
     */
    public static Throwable nullPointerFor(Class<?> type) {
        return new NullPointerException(type.getCanonicalName() + " is null");
    }

    /**
     * The call is ignored, and only the response's toString goes into the message.
     */
    public static Throwable loginResponseException(Call<LoginResponse> call, Response<LoginResponse> response) {
        return new InvalidLoginResponseException(response);
    }

    /**
     * call.request() is read at once for the message, so call must not be null.
     */
    public static Throwable currentUserFailure(Call<CurrentUser> call, Throwable error) {
        return new InvalidCurrentUserResponseException(call, error);
    }

    public static Throwable currentUserResponseException(Call<CurrentUser> call, Response<CurrentUser> response) {
        return new InvalidCurrentUserResponseException(call, response);
    }

    /**
     * A null Error from parseErrorBody becomes a plain HttpException. A parsed Error always yields
     * a QuarirenException or one of its subclasses.
     */
    public static Throwable fromResponse(Response response) {
        // body.string() consumes the OkHttp error body, so a second fromResponse on the same
        // response cannot read it again.
        final Error error = parseErrorBody(response);

        if (error != null) {
            // getCode is compared with null before the switch, because switching on a null boxed
            // code would throw NullPointerException on unboxing.
            if (error.getCode() != null) {
                // For example, an error body with code 102105 on a 401 response yields
                // InvalidPasswordException with the Error's message and status 401.
                switch (error.getCode()) {
                    case 102100: {
                        return new EmailMissingException(error.getMessage(), error, response.code());
                    }
                    case 102101: {
                        return new InvalidAccessTokenException(error.getMessage(), error, response.code());
                    }
                    case 102102: {
                        return new BannedUserLoginAttemptException(error.getMessage(), error, response.code());
                    }
                    case 102103: {
                        return new NonUniqueEmailException(error.getMessage(), error, response.code());
                    }
                    case 102104: {
                        return new InactiveUserLoginAttemptException(error.getMessage(), error, response.code());
                    }
                    case 102105: {
                        return new InvalidPasswordException(error.getMessage(), error, response.code());
                    }
                    case 102106: {
                        return new InvalidLoginCredentialsException(error.getMessage(), error, response.code());
                    }
                    case 102108: {
                        return new AccessTokenSocialAccountNotMatchingExistingSocialAccountException(error.getMessage(), error, response.code());
                    }
                    case 102109: {
                        return new UserEmailNotFoundException(error.getMessage(), error, response.code());
                    }
                    case 102110: {
                        return new SocialAccountAlreadyExistsException(error.getMessage(), error, response.code());
                    }
                    case 104100: {
                        return new UserAlreadyHasLiveStreamException(error.getMessage(), error, response.code());
                    }
                    case 102400: {
                        return new ValidationException(error.getMessage(), error, response.code());
                    }
                }
            }

            // Codes without a case, such as 102107, fall through to the base type with the same
            // message, Error and status.
            return new QuarirenException(error.getMessage(), error, response.code());
        }

        // Reached for successful responses and for missing, unreadable or unparseable error
        // bodies, and also when Gson yields null.
        return new HttpException(response);
    }

    private static Error parseErrorBody(Response response) {
        // Responses passing isSuccessful() are never parsed, so fromResponse turns them into HttpException.
        if (response.isSuccessful()) {
            return null;
        }

        // IOException from reading and Gson parse exceptions are caught here and logged, and the
        // method returns null.
        try {
            final ResponseBody body = response.errorBody();

            final String json;

            if (body != null) {
                json = body.string();
            } else {
                json = null;
            }

            if (json != null) {
                // A new Gson with default settings is built per call, and JSON fields map onto
                // Error by their names.
                return new GsonBuilder().create().fromJson(json, Error.class);
            }
        } catch (Exception e) {
            logError(e);
        }

        return null;
    }

    /**
     * A null throwable is ignored, and anything else prints to standard error.
     */
    public static void logError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

}
