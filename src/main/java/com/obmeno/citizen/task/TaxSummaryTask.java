/*
 * Fetches one property's tax summary for a given year on a worker thread, with both values set
 * before execute. A response counts as success only when it carries data, so a non-null response
 * with null data reports false while getResponse still returns it.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.TaxSummaryResponse;

/**
 * Fetches the tax summary of a property for one year through CitizenApi.getTaxSummary.
 */
public class TaxSummaryTask extends TaskCallbacks {

    private String propertyId;
    private String year;
    private TaxSummaryResponse result;

    public TaxSummaryTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getTaxSummary(propertyId, year);
            return result != null && result.getData() != null;
        } catch (final Exception e) {
            // If the call throws, result stays null and the listener gets false.
            e.printStackTrace();
        }
        return false;
    }

    public TaxSummaryResponse getResponse() {
        return result;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
