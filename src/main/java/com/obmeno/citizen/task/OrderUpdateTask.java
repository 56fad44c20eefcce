/*
 * Stores an order id and a JSON payload, sends both to updateGroceryOrder on execution and keeps
 * the returned string for getResult; any non-null reply counts as success.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

import org.json.JSONObject;

/**
 * Replaces the items of a grocery order through CitizenApi.updateGroceryOrder. The result is the
 * server's raw reply.
 */
public class OrderUpdateTask extends TaskCallbacks {

    private int orderId;
    /**
     * Held by reference, so edits made to the object after setPayload and before execution are
     * what gets sent; null if never set.
     */
    private JSONObject payload;
    private String result;

    public OrderUpdateTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().updateGroceryOrder(orderId, payload);
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getResult() {
        return result;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
