/*
 * Runs on the IntentService worker thread and blocks there until the messaging token task
 * finishes. A non-null token goes to the app's preferences. After that the outcome flag is always
 * written and a local broadcast is always sent, so waiting screens can go on whether or not a
 * token came back.
 */
package com.obmeno.citizen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.utils.Logger;

/**
 * Fetches this device's push token and stores it in the preferences, where sign-in picks it up
 * as the device token. "sentTokenToServer" in the default preferences records whether a token
 * was obtained, and "registrationComplete" is broadcast either way.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The name given to super names the worker thread that runs onHandleIntent.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean stored = false;
        try {
            // Tasks.await blocks this worker thread and throws if the task fails; that lands in
            // the catch, so stored stays false.
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());
            if (token != null) {
                UMApp.getInstance().getPrefs().setDeviceToken(token);
                stored = true;
            }
        } catch (Exception e) {
            Logger.error("Push token: " + e.getMessage());
        }
        // This runs after the try, so a failed run resets the flag to false instead of leaving the
        // value from an earlier run.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", stored).apply();
        // The broadcast is sent after the flag is written, and apply updates the in-memory
        // preferences at once, so a receiver reads this run's result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
