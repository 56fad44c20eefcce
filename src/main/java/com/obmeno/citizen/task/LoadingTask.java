/*
 * Stores an order id, calls getGroceryOrder with it on execution and keeps the returned string for
 * getResponse; any non-null reply counts as success.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

/**
 * Fetches one grocery order through CitizenApi.getGroceryOrder. The response is the raw JSON.
 */
public class LoadingTask extends TaskCallbacks {

    /**
     * Primitive, so a task run without setOrderId asks for order 0.
     */
    private int orderId;
    private String result;

    public LoadingTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // A thrown exception skips the assignment, so result stays null and the method returns
            // false.
            result = new CitizenApi().getGroceryOrder(orderId);
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getResponse() {
        return result;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
