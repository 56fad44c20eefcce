/*
 * runTask does the work, and doInBackground only forwards to it, so runTask can also be called
 * directly. user and type persist in fields between runs. An empty argument list reuses the user
 * from the previous run. type must be set with setType beforehand, or it is sent as null. result
 * keeps the last response for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.LinkedPropertyResponse;

/**
 * Fetches the properties linked to a user through CitizenApi.getLinkedProperties. The user is the
 * first argument of runTask, and is kept for later runs.
 */
public class PropertyListTask extends TaskCallbacks {

    private String user;
    private String type;
    private LinkedPropertyResponse result;

    public PropertyListTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires the task to be started with String arguments, and any other array type
        // throws ClassCastException here, outside runTask's catch.
        return runTask((String[]) params);
    }

    public Boolean runTask(String... args) {
        if (args.length > 0) {
            user = args[0];
        }
        try {
            result = new CitizenApi().getLinkedProperties(user, type);
            // Any non-null response counts as success, and no field inside it is checked.
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public LinkedPropertyResponse getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
