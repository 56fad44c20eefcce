/*
 * Requests cab availability for the index given through setIndex and stores the response for
 * getResult. setIndex must be called before execute, since index otherwise stays at zero. The
 * constructor passes a null listener, so setListener supplies one.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.CabCountResponse;

public class DetailTask extends TaskCallbacks {

    private int index;
    private CabCountResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getCabAvailability(index);

            // Success here means only that the call returned without throwing. The response
            // content is not checked, so callers must read getResult themselves.
            return true;
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public DetailTask(Context context, String status, boolean showDialog) {
        super(context, status, null, showDialog);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CabCountResponse getResult() {
        return result;
    }
}
