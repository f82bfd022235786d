/* Billing stand-in (see IabHelper): the outcome of a billing call. */
package com.belvizo.blockBreaker.billing.util;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a success flag, not the response code that the real IabResult is built from and keeps.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
