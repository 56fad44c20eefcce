/*
 * Fetches a positive-case record for the name set through setName and keeps the response for
 * getResult. The name field is read only when runTask runs, so setName must come before execute.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.PositiveCaseResponse;

public class QueryByNameTask extends TaskCallbacks {

    private PositiveCaseResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... status) {
        try {
            result = new CitizenApi().getPositiveCase(name);

            // A null response throws on isSuccess and ends in the generic catch, so the task
            // returns false.
            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String name;

    public PositiveCaseResponse getResult() {
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QueryByNameTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }
}
