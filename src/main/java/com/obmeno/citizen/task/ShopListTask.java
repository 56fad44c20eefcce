/*
 * The sort order is fixed at construction and passed unchanged to getShops when the task runs.
 * Success needs a non-null shop list, so an empty list is still a success. getResult returns the
 * last response, which is null before the run or when the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.ShopListResponse;

/**
 * Fetches the shop list in the given sort order through CitizenApi.getShops. The last constructor
 * argument, which callers pass as null, is not used.
 */
public class ShopListTask extends TaskCallbacks {

    private String sortBy;
    private ShopListResponse result;

    public ShopListTask(final Context context, final String sortBy, final String loadingMessage, final ResultListener listener, final boolean showDialog, final Object tag) {
        super(context, loadingMessage, listener, showDialog);
        this.sortBy = sortBy;
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getShops(sortBy);
            return result != null && result.getShops() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ShopListResponse getResult() {
        return result;
    }
}
