/*
 * selfieRequired and selfiePath are set beforehand and sent together to registerQuarantine. The
 * path becomes a File only when present, so a missing selfie is sent as null. The response is kept
 * for getResult, and success means a response flagged as success.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

import java.io.File;

/**
 * Registers the user for home quarantine, with an optional selfie, through
 * CitizenApi.registerQuarantine.
 */
public class QuarantineTask extends TaskCallbacks {

    private boolean selfieRequired;
    private String selfiePath;
    private ApiResponse result;

    public QuarantineTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The null check avoids new File(null), which throws NullPointerException. The flag is
            // sent as set even without a path, for example true with a null file.
            result = new CitizenApi().registerQuarantine(selfieRequired, selfiePath != null ? new File(selfiePath) : null);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ApiResponse getResult() {
        return result;
    }

    public void setSelfieRequired(boolean selfieRequired) {
        this.selfieRequired = selfieRequired;
    }

    public void setSelfiePath(String selfiePath) {
        this.selfiePath = selfiePath;
    }
}
