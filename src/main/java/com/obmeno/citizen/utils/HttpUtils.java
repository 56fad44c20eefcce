/*
 * One Gson instance is created once and shared by every call. A JsonParseException, which also
 * covers malformed text, is logged with the target class's simple name before null is returned.
 */
package com.obmeno.citizen.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the JSON bodies of server answers into the app's response classes.
 */
public class HttpUtils {

    private static final Gson gson = new Gson();

    /** The body read as the given class, or null when the body is null, blank or not that JSON. */
    public static <T> T parse(String json, Class<T> type) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error("Cannot read " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
