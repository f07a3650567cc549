/*
 * OkHttp interceptor that adds the session's bearer access token to each request and recovers once
 * from a missing or rejected token. With a token, it sends the request; on a 401 with a refresh
 * token available, it closes that response, refreshes synchronously and resends. With no token but
 * a refresh token, it refreshes before the first send, and with neither it sends the request
 * unchanged. A refresh that yields no token produces a locally built 401 instead of a network
 * call.
 */
package com.quariren.domain.http.auth;

import com.auth0.android.jwt.JWT;
import com.quariren.domain.session.UserSession;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AuthInterceptor implements Interceptor {

    private final UserSession session;

    public AuthInterceptor(UserSession session) {
        this.session = session;
    }

    private static boolean isUnauthorized(Response response) {
        return HttpURLConnection.HTTP_UNAUTHORIZED == response.code();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        final Request request = chain.request();
        // With UserSessionManager this is also null when the stored token has expired, so an
        // expired token takes the refresh-first branch.
        JWT accessToken = session.getAccessToken();


        if (accessToken != null) {
            String authorizationHeader = BearerHeaders.bearerHeader(accessToken);
            final Request newRequest
                    = request.newBuilder().header("Authorization", authorizationHeader).build();

            final Response response = chain.proceed(newRequest);
            if (response.isSuccessful()) {
                // we got good access token so can simply return response
                return response;
            }

            // Non-401 errors, and a 401 with no refresh token, go back unchanged. There is only
            // one retry, because retryWithToken returns whatever the second attempt produces.
            if (session.hasRefreshToken() && isUnauthorized(response)) {
                // if invalid token provided try to refresh invalid token, but only if all tokens exist
                response.close();
                return retryWithToken(chain, request.newBuilder().build(), session.refreshAccessToken());
            } else {
                // otherwise return the error response
                return response;
            }

        } else if (session.hasRefreshToken()) {
            // retry with new access token
            return retryWithToken(chain, request.newBuilder().build(), session.refreshAccessToken());
        }

        return chain.proceed(request);
    }

    private Response retryWithToken(Chain chain,
                                    Request request,
                                    JWT accessToken) throws IOException {

        if (accessToken != null) {
            String authorizationHeader = BearerHeaders.bearerHeader(accessToken);

            final Request newRequest
                    = request.newBuilder().header("Authorization", authorizationHeader).build();
            return chain.proceed(newRequest);
        }

        // If we could not refresh the token, return 401 response
        return buildUnauthorizedResponse(request);
    }

    /**
     * This response never reaches the network, so its protocol, status, message and JSON body are
     * all fixed values.
     */
    private Response buildUnauthorizedResponse(Request request) {
        return new Response.Builder().request(request)
                .protocol(Protocol.HTTP_1_0)
                .code(HttpURLConnection.HTTP_UNAUTHORIZED)
                .message("Invalid Refresh Token")
                .body(ResponseBody.create(MediaType.parse("application/json"),"{\"message\" : \"Invalid refresh access token provided\", \"code\": 102900}"))
                .build();
    }
}
