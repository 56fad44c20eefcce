/*
 * The shop id and three ratings are set on the task. doInBackground reads the signed-in user's id
 * from the app preferences at run time, so a rating is filed under whoever is signed in when the
 * task executes. The ratings stay strings all the way to rateShop, with no range or format check
 * here. The last response is kept for getResult.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ShopRatingResponse;

/**
 * Rates a shop for the signed-in user through CitizenApi.rateShop.
 */
public class RatingSubmitTask extends TaskCallbacks {

    private String shopId;
    private String hygieneRating;
    private String behaviorRating;
    private String qualityRating;
    private ShopRatingResponse result;

    public RatingSubmitTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The user id goes second, between the shop id and the three ratings, which follow in
            // hygiene, behavior, quality order.
            result = new CitizenApi().rateShop(shopId, UMApp.getInstance().getPrefs().getUserId(), hygieneRating, behaviorRating, qualityRating);
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ShopRatingResponse getResult() {
        return result;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setHygieneRating(String hygieneRating) {
        this.hygieneRating = hygieneRating;
    }

    public void setBehaviorRating(String behaviorRating) {
        this.behaviorRating = behaviorRating;
    }

    public void setQualityRating(String qualityRating) {
        this.qualityRating = qualityRating;
    }
}
