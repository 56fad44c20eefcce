// Stands in for com.facebook.FacebookRequestError of the Facebook SDK.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Status and error code are fixed at -1 here, unlike the SDK's, which shows the real ones.
        return "{HttpStatus: -1, errorCode: -1, errorMessage: " + errorMessage + "}";
    }
}
