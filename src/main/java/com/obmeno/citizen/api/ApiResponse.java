/*
 * Wraps one call's raw body text unchanged; nothing here parses or checks it, so null passes
 * through.
 */
package com.obmeno.citizen.api;

/**
 * The answer of one HTTP call made by ApiClient: the body text as the server sent it.
 */
public class ApiResponse {

    private final String body;

    public ApiResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
