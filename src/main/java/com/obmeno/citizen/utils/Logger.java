/*
 * Sends every message to Android's Log under one fixed tag. UMApp.logEnabled is read again on each
 * debug or log call, so switching it at runtime takes effect at once.
 */
package com.obmeno.citizen.utils;

import android.util.Log;

import com.obmeno.citizen.UMApp;

/**
 * Log output under the app's tag. debug and log lines are written only while UMApp.logEnabled is
 * set; info and error lines always.
 */
public class Logger {

    private static final String TAG = "Citizen";

    public static void debug(String message) {
        // String.valueOf turns a null message into the text null instead of passing null on to
        // Log.
        if (UMApp.logEnabled) Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        if (UMApp.logEnabled) Log.v(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
