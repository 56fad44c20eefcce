/*
 * Task that fetches a water connection's open bill items for the connection number, type and
 * format set beforehand.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.WaterOpenItemsResponse;

/**
 * Fetches the open bill items of a water connection through CitizenApi.getWaterOpenItems.
 */
public class BillFetchTask extends TaskCallbacks {

    private String connectionNo;
    private String type;
    private String format;
    private WaterOpenItemsResponse result;

    public BillFetchTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Arguments go in the order connection number, type, format, and unset ones are passed
            // as null.
            result = new CitizenApi().getWaterOpenItems(connectionNo, type, format);
            // A reply without details counts as failure. Exceptions are logged and give false,
            // which leaves getResult null.
            return result != null && result.getDetails() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the reply even when it had no details and the task reported failure.
     */
    public WaterOpenItemsResponse getResult() {
        return result;
    }

    public void setConnectionNo(String connectionNo) {
        this.connectionNo = connectionNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
