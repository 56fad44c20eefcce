/*
 * The shop id is fixed at construction, so each shop needs its own task. doInBackground fetches
 * that shop's items and keeps the response for getResult. Success requires a non-null item list,
 * so an empty list still counts as success while a missing one does not.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ShopItemListResponse;

/**
 * Fetches the item list of a shop through CitizenApi.getShopItems. The fifth constructor argument,
 * which callers pass as null, is not used.
 */
public class ShopDetailsTask extends TaskCallbacks {

    private String shopId;
    private ShopItemListResponse result;

    public ShopDetailsTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog, final Object tag, final String shopId) {
        super(context, loadingMessage, listener, showDialog);
        // There is no setter, so this is the only place the id is set, and a null id is sent as
        // null.
        this.shopId = shopId;
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            result = new CitizenApi().getShopItems(shopId);
            return result != null && result.getItems() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ShopItemListResponse getResult() {
        return result;
    }
}
