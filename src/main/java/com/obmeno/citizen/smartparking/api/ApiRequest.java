/*
 * postRequest checks the network, then runs the POST on a new thread and posts the outcome to the
 * main looper, so onSuccess and onFailure run on the main thread while onNetworkError runs on the
 * calling thread. The listener must be set before postRequest is called. parseList turns a success
 * array into typed objects with Gson.
 */
package com.obmeno.citizen.smartparking.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obmeno.citizen.api.ApiClient;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts JSON to the smart-parking service through the app's ApiClient, off the main thread. A
 * JSON array answer is a success; an object answer carries the failure "message"; no network
 * is reported before anything is sent.
 */
public class ApiRequest {

    private static final String BASE_URL = "http://smart-parking.example/api/";

    private final Handler mainHandler;
    private ResponseListener listener;

    public ApiRequest(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * requestId and fileName come back in every callback so one listener can tell concurrent
     * requests apart; fileName is also the path appended to the base URL.
     */
    public void postRequest(final int requestId, final JsonObject params, final String fileName) {
        if (!NetworkUtils.isNetworkAvailable()) {
            listener.onNetworkError(requestId, fileName);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // postJson returns the body text or throws ApiException, which ends in
                    // onFailure with the exception message.
                    String body = new ApiClient(false).postJson(BASE_URL + fileName, params.toString());
                    // Only the first non-blank character decides: a body such as [ {...} ] is
                    // parsed as the success array, and anything else takes the object path below.
                    if (body.trim().startsWith("[")) {
                        final JSONArray array = new JSONArray(body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(requestId, fileName, array);
                            }
                        });
                        // Returning here keeps a success from also reaching onFailure.
                        return;
                    }
                    // An object body fails with its message field, or with the whole body text
                    // when that field is missing; a body that is neither array nor object throws
                    // JSONException and ends below.
                    message = new JSONObject(body).optString("message", body);
                } catch (ApiException | JSONException e) {
                    // Transport and parse errors both become onFailure with the exception's
                    // message, which may be null.
                    message = e.getMessage();
                }
                final String failure = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(requestId, fileName, failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the type ArrayList<T> at runtime with TypeToken.getParameterized, since
     * ArrayList.class alone gives Gson no element type; an array of two objects with
     * ParkingPlace.class yields a list of two ParkingPlace items.
     */
    public <T> ArrayList<T> parseList(JSONArray array, Class<T> type) {
        return new Gson().fromJson(array.toString(), TypeToken.getParameterized(ArrayList.class, type).getType());
    }
}
