/*
 * Looks up a consumer's water connections on a worker thread from the name, pincode, address,
 * connection number and code set before execute. A response counts as success only when it carries
 * data. getResponse returns whatever came back, or null if the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.WaterBpResponse;

/**
 * Looks up water connections of a consumer through CitizenApi.getWaterBp; the code is the city
 * code.
 */
public class ValidationResponse extends TaskCallbacks {

    private String name;
    private String pincode;
    private String address;
    private String connectionNumber;
    private String code;
    private WaterBpResponse result;

    public ValidationResponse(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The arguments go as address, code, name, pincode, connection number, which differs
            // from the field order. All are Strings, so a swapped pair would compile and go
            // unnoticed.
            result = new CitizenApi().getWaterBp(address, code, name, pincode, connectionNumber);
            return result != null && result.getData() != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public WaterBpResponse getResponse() {
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnectionNumber(String connectionNumber) {
        this.connectionNumber = connectionNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
