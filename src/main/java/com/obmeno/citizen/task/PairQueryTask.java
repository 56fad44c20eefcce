/*
 * Asks CitizenApi.getWaterAdvice for advice with a key and value set beforehand, and keeps the
 * WaterAdviceResponse. Success means only that a response object came back, and its own status is
 * not checked.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.WaterAdviceResponse;

public class PairQueryTask extends TaskCallbacks {

    /**
     * Both fields are null until their setters are called, because the execute arguments are not
     * read.
     */
    private String key;
    private String value;
    private WaterAdviceResponse result;

    public PairQueryTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // There is no try block here, so any exception from the client leaves doInBackground
        // instead of becoming false.
        final CitizenApi apiRequest = new CitizenApi();
        result = apiRequest.getWaterAdvice(key, value);
        return result != null;
    }

    public WaterAdviceResponse getResult() {
        return result;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
