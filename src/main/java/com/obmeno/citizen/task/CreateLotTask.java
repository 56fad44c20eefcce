/*
 * Task that creates a property tax payment lot from the property, amount, year, token and total
 * set beforehand, and keeps the raw reply string.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;

/**
 * Creates a property tax payment lot through CitizenApi.sendPropertyTaxPayment. The response is the
 * raw feed.
 */
public class CreateLotTask extends TaskCallbacks {

    private String authToken;
    private String amount;
    private String year;
    private String propertyId;
    private String totalAmount;
    private String result;

    public CreateLotTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The API order is property id, amount, year, token, total amount, which differs from
            // the setter order.
            result = new CitizenApi().sendPropertyTaxPayment(propertyId, amount, year, authToken, totalAmount);
            // Any non-null string counts as success, so the caller must parse getResponse itself
            // to learn whether the lot was created.
            return result != null;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getResponse() {
        return result;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
