/*
 * Fetches the ISWM vehicle list for the query string and keeps it for getVehicles. setQuery must
 * be called before execute. Unlike most sibling responses, this one reports success as text
 * instead of a boolean.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ISWMVehiclesList;

public class VehiclesTask extends TaskCallbacks {

    private String query;
    private ISWMVehiclesList vehicles;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {
            vehicles = new CitizenApi().getIswmVehicles(query);

            // Any letter case of true counts, so TRUE or True also succeed. A null success value
            // throws here and ends in the catch with false.
            boolean flag = vehicles.getSuccess().equalsIgnoreCase("true") ? true:false;

            return flag;
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public VehiclesTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public ISWMVehiclesList getVehicles() {
        return vehicles;
    }

}
