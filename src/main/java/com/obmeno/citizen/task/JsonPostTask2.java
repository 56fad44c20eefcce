/*
 * Posts a JSON payload through CitizenApi.sendPositiveCaseFollowup and keeps the raw string reply
 * for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONObject;

public class JsonPostTask2 extends TaskCallbacks {

    private String result;
    /**
     * Package-private, so code in this package may assign it directly instead of calling
     * setPayload. It must be set before the task runs.
     */
    JSONObject payload;


    public JsonPostTask2(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            result = apiRequest.sendPositiveCaseFollowup(payload);
            // True for any non-null reply, whatever its content.
            return result != null;
        } catch (final Exception e) {
            // Every exception ends here, and result keeps its earlier value, which is null on a
            // first run.
            e.printStackTrace();
        }
        return false;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    public String getResult() {
        return result;
    }
}
