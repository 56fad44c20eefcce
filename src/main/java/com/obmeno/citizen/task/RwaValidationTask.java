/*
 * The office server id and the code are set first and sent together to verifyRwaCode. A response
 * flagged as success makes the outcome true. getResponse returns the last response, or null if the
 * call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Checks an RWA membership code for an office through CitizenApi.verifyRwaCode.
 */
public class RwaValidationTask extends TaskCallbacks {

    private String officeServerId;
    private String rwaCode;
    private ApiResponse result;

    public RwaValidationTask(final Context context, final String loadingMessage, final boolean showDialog) {
        // Unlike the other tasks, this constructor takes no listener and passes null in its place.
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().verifyRwaCode(officeServerId, rwaCode);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ApiResponse getResponse() {
        return result;
    }

    public void setOfficeServerId(String officeServerId) {
        this.officeServerId = officeServerId;
    }

    public void setRwaCode(String rwaCode) {
        this.rwaCode = rwaCode;
    }
}
