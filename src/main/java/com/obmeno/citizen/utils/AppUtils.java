/*
 * Static checks an activity runs before a network or location action. Each one reads the system
 * service or setting at call time, so no result is cached. Two of them act as well as report: the
 * network check shows a dialog, and the mock-location check starts LocationDialog for a result the
 * calling activity receives in onActivityResult.
 */
package com.obmeno.citizen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obmeno.citizen.dialog.LocationDialog;
import com.obmeno.sanand.R;

import java.util.Arrays;

/**
 * Screen-level checks shared by the activities: connectivity (with its dialog), location mode and
 * GPS, mock locations, declared permissions and the soft keyboard.
 */
public class AppUtils {

    /** Request code of the location screen opened when a fix comes from a mock provider. */
    public static final int mockLocationRequestCode = 4242;

    /**
     * Returns true when there is no network, after showing a dialog that says so. Callers stop
     * what they were doing on true.
     */
    public static boolean showNoInternetDialog(Context context) {
        if (NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        // The dialog cannot be cancelled and its OK button only closes it. True is returned at
        // once, before the user answers.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(R.string.ok, null)
                .show();
        return true;
    }

    /** Settings.Secure.LOCATION_MODE: 0 off, 1 sensors only, 2 battery saving, 3 high accuracy. */
    public static int getLocationMode(Context context) {
        // Falls back to LOCATION_MODE_OFF when the setting cannot be read.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off instead of throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A fix from a mock provider opens the location screen (result under mockLocationRequestCode)
     * and returns true; a real fix returns false.
     */
    public static boolean checkMockLocation(Context context, Location location) {
        if (!location.isFromMockProvider()) {
            return false;
        }
        ((Activity) context).startActivityForResult(new Intent(context, LocationDialog.class), mockLocationRequestCode);
        return true;
    }

    /** True when this app's manifest asks for the permission. */
    public static boolean isPermissionRequired(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for none, so that case reads as
            // false, as does a package that cannot be found.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing is done.
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
