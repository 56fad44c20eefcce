/*
 * Reports whether the device has an active, connected network. It uses the ConnectivityManager of
 * the application instance, so callers need no Context, and a missing manager or no active network
 * gives false.
 */
package com.obmeno.citizen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmeno.citizen.UMApp;

/**
 * Connectivity of the device, read through the application context.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) UMApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
