/*
 * Feeds hand-built Retrofit error responses to ErrorMapper.fromResponse and checks the class and
 * message of the Throwable it returns.
 */
package com.quariren.domain.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * ErrorMapper turns the server's {code, message} error body into the matching exception.
 */
public class ErrorMapperTest {

    private static Throwable map(int status, String body) {
        return ErrorMapper.fromResponse(Response.error(status,
                ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void knownCodesBecomeTheirExceptions() {
        Throwable t = map(400, "{\"code\":102100,\"message\":\"no email\"}");
        assertSame(EmailMissingException.class, t.getClass());
        assertEquals("no email", t.getMessage());
        // A 401 with an unknown code below yields the base class, so the class follows the body's
        // code rather than the HTTP status.
        assertSame(InvalidLoginCredentialsException.class, map(401, "{\"code\":102106}").getClass());
        assertSame(UserEmailNotFoundException.class, map(404, "{\"code\":102109}").getClass());
        assertSame(ValidationException.class, map(400, "{\"code\":102400}").getClass());
        assertSame(UserAlreadyHasLiveStreamException.class, map(409, "{\"code\":104100}").getClass());
    }

    @Test
    public void unknownOrMissingCodeBecomesPlainQuarirenException() {
        // An unrecognised code still keeps the server's message on the generic exception.
        Throwable t = map(401, "{\"code\":102900,\"message\":\"Invalid refresh access token provided\"}");
        assertSame(QuarirenException.class, t.getClass());
        assertEquals("Invalid refresh access token provided", t.getMessage());
        // A body without a code is treated like an unknown code, even with status 500.
        assertSame(QuarirenException.class, map(500, "{\"message\":\"boom\"}").getClass());
    }

    @Test
    public void unparsableBodyBecomesHttpException() {
        // A body that is not JSON yields Retrofit's HttpException, which keeps the status so
        // callers can still tell 502 apart.
        Throwable t = map(502, "<html>bad gateway</html>");
        assertTrue(t instanceof HttpException);
        assertEquals(502, ((HttpException) t).code());
    }
}
