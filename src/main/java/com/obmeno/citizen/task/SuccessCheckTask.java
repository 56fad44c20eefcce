/*
 * Fetches a vehicle record for an IMEI query and succeeds only when the response's status text
 * reads success, in any letter case. The constructor passes a null listener, so setListener
 * attaches one. setQuery must run before execute.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.VehicleByImeiResult;

public class SuccessCheckTask extends TaskCallbacks {

    private VehicleByImeiResult result;
    private String query;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {

            result = new CitizenApi().getVehicleByImei(query);

            // A null status makes toLowerCase throw, which the catch turns into false. Any other
            // text, such as failed, also returns false.
            if(result == null || !result.getStatus().toLowerCase().equals("success") ) {

                return false;
            } else {

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public SuccessCheckTask(Context context, String status, boolean showDialog) {
        super(context, status, null, showDialog);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public VehicleByImeiResult getResult() {
        return result;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
