/*
 * Builds an Authorization value: "Bearer " followed by the token's string form.
 */
package com.quariren.domain.http.auth;

import com.auth0.android.jwt.JWT;

public final class BearerHeaders {

    public static String bearerHeader(JWT token) {
        return "Bearer " + token;
    }
}
