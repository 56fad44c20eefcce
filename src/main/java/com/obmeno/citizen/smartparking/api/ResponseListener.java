/*
 * Callback contract for request outcomes, each tagged with the request id so one listener can
 * serve several requests.
 */
package com.obmeno.citizen.smartparking.api;

/**
 * Outcome of an ApiRequest, on the main thread. fileName is the path that was requested.
 */
public interface ResponseListener {
    void onSuccess(int requestId, String fileName, Object response);

    void onFailure(int requestId, String fileName, String message);

    void onNetworkError(int requestId, String fileName);
}
