/*
 * Sends department feedback on a worker thread. The free-text values come in through the execute
 * arguments, while the department and sub-department ids and names come from setters, which must
 * be called before execute. The listener sees success only when the server marks the response as
 * successful, and getResponse then holds that response for the caller.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Sends feedback to a department through CitizenApi.sendFeedback. The execute arguments are the
 * comment, the e-mail address and the mobile number.
 */
public class SubmitFeedbackTask2 extends TaskCallbacks {

    private String departmentId;
    private String subDepartmentId;
    private String departmentName;
    private String subDepartmentName;
    private SubmitResponse result;

    public SubmitFeedbackTask2(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // execute must receive at least three Strings. With fewer, indexing args throws
            // ArrayIndexOutOfBoundsException, which the generic catch turns into a false result.
            result = new CitizenApi().sendFeedback(args[0], args[1], args[2], departmentId, subDepartmentId, departmentName, subDepartmentName);
            // A non-null response whose isSuccess is false still reports failure. getResponse
            // keeps it so its contents can be read.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setSubDepartmentId(String subDepartmentId) {
        this.subDepartmentId = subDepartmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setSubDepartmentName(String subDepartmentName) {
        this.subDepartmentName = subDepartmentName;
    }
}
