/*
 * An activity that only shows an AlertDialog. onCreate builds the dialog and presets
 * RESULT_CANCELED. Each onResume rechecks GPS, high-accuracy mode and DeveloperSettings, finishing
 * with RESULT_OK once all three pass and showing the dialog otherwise. The settings button leaves
 * for a system settings screen, and coming back triggers onResume, which is how the recheck
 * happens.
 */
package com.obmeno.citizen.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.obmeno.citizen.utils.AppUtils;
import com.obmeno.citizen.utils.DeveloperSettings;
import com.obmeno.sanand.R;

/**
 * Asks the user to turn on location in high-accuracy mode with developer options (and so mock
 * locations) off. Its button opens the settings screen that still needs changing; coming back
 * with everything in order finishes with RESULT_OK, Cancel finishes with RESULT_CANCELED.
 */
public class LocationDialog extends AppCompatActivity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any exit other than the success path reports cancellation.
        setResult(RESULT_CANCELED);
        // Not cancelable, so Back or a touch outside cannot dismiss it and leave an empty activity
        // behind.
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.location_dialog_message)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The screen depends on the DeveloperSettings check. When it passes, only
                        // the location source settings remain to change; otherwise the development
                        // settings screen opens.
                        startActivity(new Intent(DeveloperSettings.getInstance().isLocationEnabled()
                                ? Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                : Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, so the dialog never appears if everything is already in
        // order.
        if (isLocationReady()) {
            setResult(RESULT_OK);
            finish();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not leaked when the activity finishes.
        dialog.dismiss();
        super.onDestroy();
    }

    private boolean isLocationReady() {
        // All three must hold. For example, GPS on but in battery-saving mode still fails the mode
        // check.
        return AppUtils.isGpsEnabled(this)
                && AppUtils.getLocationMode(this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                && DeveloperSettings.getInstance().isLocationEnabled();
    }
}
