/*
 * Posts a caller-built JSON grocery order through CitizenApi and keeps the creation response for
 * getResult. setPayload must run before execute, because runTask passes the field as it stands at
 * that moment.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.GroceryCreateResponse;

import org.json.JSONObject;

public class JsonPostTask extends TaskCallbacks {

    private GroceryCreateResponse result;
    private JSONObject payload;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {

            // A try block surrounds this call, so any exception it throws makes runTask return
            // false.
            try {
                result = new CitizenApi().createGroceryOrder(payload);
            } catch (Exception e) {
                return false;
            }

            // Both a response and its success flag are required. A null response returns false
            // here without throwing.
            return result != null && result.isSuccess();
    }

    public JsonPostTask(Context context, String status, ResultListener listener, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public GroceryCreateResponse getResult() {
        return result;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
