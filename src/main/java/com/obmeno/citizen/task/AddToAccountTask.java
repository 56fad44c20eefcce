/*
 * Task that passes the connection number, user id, address and consumer name set beforehand to
 * CitizenApi.addWaterConnection and reports success to its ResultListener.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

/**
 * Adds a water connection to the user's account through CitizenApi.addWaterConnection.
 */
public class AddToAccountTask extends TaskCallbacks {

    private String userId;
    private String connectionNumber;
    private String consumerName;
    private String address;
    private String result;

    public AddToAccountTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The API takes its arguments in a different order from the setters: connection
            // number, user id, address, consumer name.
            result = new CitizenApi().addWaterConnection(connectionNumber, userId, address, consumerName);
            // Success only means a non-null reply string, and its text is not read. Any exception
            // is logged and gives false.
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConnectionNumber(String connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
