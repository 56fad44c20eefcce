package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ApiResponse;

/**
 * Submits the form in one call, using the fields set through setValue1 to setValue11. Each should
 * be set before execute.
 */
public class SubmitTask2 extends TaskCallbacks {

    private ApiResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {

        try {
            // Arguments follow the setter numbering, value1 first.
            result = new CitizenApi().signIn(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11);

            if(result.isSuccess()) {
                // Config from the response is applied only when the submission succeeded.
                UMApp.getInstance().applyConfig(result);
            }

            // The stored token is cleared once the call returns, whether or not it succeeded. If
            // submitForm throws, this line is skipped and the token is left in place.
            UMApp.getInstance().getPrefs().setToken("");

            // Any exception yields false.
            return result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;
    private String value7;
    private String value8;
    private String value9;
    private String value10;
    private String value11;
    private String value12;

    public SubmitTask2(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public ApiResponse getResult() {
        return result;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }

    public void setValue9(String value9) {
        this.value9 = value9;
    }

    public void setValue10(String value10) {
        this.value10 = value10;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    public void setValue12(String value12) {
        this.value12 = value12;
    }
}
