/*
 * Wraps a billing response code with a readable message and answers whether the code means
 * success, where only 0 does.
 */
package com.quariren.android.iap.util;

/**
 * Outcome of a billing operation: the billing response code (0 = OK) and a message.
 */
public class IabResult {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final int response;
    private final String message;

    /**
     * A blank or null message becomes "Response: 5" for code 5, and a given message "Error"
     * becomes "Error (response: 5)", so getMessage() always carries the code.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = (message == null || message.trim().length() == 0)
                ? "Response: " + response
                : message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
