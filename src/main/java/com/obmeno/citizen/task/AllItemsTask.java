/*
 * Fetches the full grocery item list through CitizenApi when the task runs, and keeps the response
 * for getResult. The task's Boolean is the response's own success flag; any exception, including a
 * null response failing on isSuccess, becomes false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.GroceryListResponse;

public class AllItemsTask extends TaskCallbacks {

    private GroceryListResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast expects the execute arguments to arrive as a String array, and runTask never
        // reads them.
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getGroceryItems();

            return result.isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public AllItemsTask(Context context, String status, ResultListener listener, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public GroceryListResponse getResult() {
        return result;
    }
}
