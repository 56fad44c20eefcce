/*
 * Sends a JSON body to CitizenApi.getGroceryCustomer and keeps the GroceryCustomerResponse. The
 * task succeeds only when the response is non-null and its own isSuccess flag is true.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.GroceryCustomerResponse;

import org.json.JSONObject;

public class JsonSubmitTask extends TaskCallbacks {

    private GroceryCustomerResponse result;
    /**
     * Set through setBody before running; if it is never set, null is sent.
     */
    private JSONObject body;

    public JsonSubmitTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // An exception from submitJson, or a null result,
        // is reported to the listener as false.
        final CitizenApi apiRequest = new CitizenApi();
        // The client is built above, outside this try, so an exception from the CitizenApi
        // constructor is not turned into false.
        try {
            result = apiRequest.getGroceryCustomer(body);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            // The exception is dropped here without a stack trace.
            return false;
        }
    }

    /**
     * Null when the call threw or returned nothing.
     */
    public GroceryCustomerResponse getResult() {
        return result;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
