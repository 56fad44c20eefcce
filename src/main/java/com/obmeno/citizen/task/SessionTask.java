/*
 * Fetches the department list through CitizenApi and keeps it for getSession. The task's Boolean
 * is the response's success flag. Any exception, including a null response failing on isSuccess,
 * gives false, and in that case getSession returns whatever the call had assigned.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.DepartmentResponse;

public class SessionTask extends TaskCallbacks {

    private DepartmentResponse session;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {

            session = new CitizenApi().getDepartments();

            return session.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean flag = false;
    private int count = 0;

    public SessionTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);

    }

    public DepartmentResponse getSession() {
        return session;
    }
}
