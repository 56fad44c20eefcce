/*
 * Lazily created singleton that reads one global setting through the application's content
 * resolver.
 */
package com.obmeno.citizen.utils;

import android.provider.Settings;

import com.obmeno.citizen.UMApp;

/**
 * Reads the device's developer options. Location-based actions (attendance, complaints, camera
 * capture) are only trusted while developer options, where mock location apps are chosen, are
 * off.
 */
public class DeveloperSettings {

    private static DeveloperSettings instance;

    public static synchronized DeveloperSettings getInstance() {
        if (instance == null) {
            instance = new DeveloperSettings();
        }
        return instance;
    }

    public boolean isLocationEnabled() {
        // True only while developer options are off; a device without the setting reads the
        // default 0 and also gets true.
        return Settings.Global.getInt(UMApp.getInstance().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 0;
    }
}
