/*
 * Either constructor builds the error. The (message, status) form carries an HTTP status from the
 * server, and the (message, cause) form wraps a failure where no reply came, with status 0.
 */
package com.obmeno.citizen.api;

/**
 * A failed call to one of the app's servers: no connection, or an HTTP error status.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
        // 0 is never a real HTTP status, so it marks that no reply arrived.
        this.statusCode = 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
