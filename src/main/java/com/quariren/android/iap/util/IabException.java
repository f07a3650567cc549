/*
 * Checked exception that carries an IabResult, whose message becomes the exception message; the
 * constructors taking a response and message first wrap them in a new IabResult.
 */
package com.quariren.android.iap.util;

public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        // The result must be non-null, since its message is read here.
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the result (error) that this exception signals.
     */
    public IabResult getResult() {
        return result;
    }
}
