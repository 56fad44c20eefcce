/*
 * Fetches the full ISWM zone list with no query and keeps it for getZones. The Boolean result is
 * the response's success flag. Any exception, including a null response failing on isSuccess,
 * gives false, and getZones then returns whatever the call had assigned.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ISWMZoneList;

public class ZonesTask extends TaskCallbacks {

    private ISWMZoneList zones;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {
            zones = new CitizenApi().getIswmZones();

            return zones.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    public ZonesTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public ISWMZoneList getZones() {
        return zones;
    }
}
