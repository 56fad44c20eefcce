// Stands in for com.facebook.GraphResponse of the Facebook SDK.
package com.facebook;

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        // The response code and graph object are fixed here, unlike the SDK's.
        return "{Response:  responseCode: -1, graphObject: null, error: " + error + "}";
    }
}
