/*
 * Asks the server about app and menu upgrades on a worker thread, with both current versions set
 * before execute. The constructor passes a null listener, so the run ends without any callback
 * unless setListener or setResultListener is called first. Success requires a response carrying
 * data.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.UpgradeCheckResponse;

/**
 * Checks for app and menu upgrades through CitizenApi.checkUpgrade.
 */
public class VersionCheckTask extends TaskCallbacks {

    private String appVersion;
    private String menuVersion;
    private UpgradeCheckResponse result;

    public VersionCheckTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The menu version goes first and the app version second, the reverse of the field
            // order. Both are Strings, so a swap would compile.
            result = new CitizenApi().checkUpgrade(menuVersion, appVersion);
            return result != null && result.getData() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public UpgradeCheckResponse getResponse() {
        return result;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMenuVersion(String menuVersion) {
        this.menuVersion = menuVersion;
    }
}
