/*
 * Submits a water connection application on a worker thread. Every applicant, address and billing
 * value is a String set through its own setter before execute. doInBackground forwards all
 * thirty-one of them in one applyWaterConnection call and ignores the execute arguments. The
 * listener gets true only for a response marked successful, and getResponse returns that response,
 * or null if the call threw.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

/**
 * Applies for a new water connection through CitizenApi.applyWaterConnection.
 */
public class WaterConnectionSubmitTask extends TaskCallbacks {

    /**
     * The applicant and site address values are passed exactly as set. Nothing here validates,
     * trims or fills them, and a setter that was never called leaves its value null.
     */
    private String applicantName;
    private String applicantHindiName;
    private String mobileNumber;
    private String buildingName;
    private String houseNumber;
    private String floor;
    private String street;
    private String locality;
    /**
     * Unlike VolunteerRequestTask's paired setters, zone and ward have separate id and name
     * setters. The caller must keep each id matched with its name.
     */
    private String zoneId;
    private String wardId;
    private String zoneName;
    private String wardName;
    private String propertyId;
    private String shopId;
    private String postalCode;
    private String propertyType;
    private String rateType;
    /**
     * Held as a String, not a boolean, and sent unchanged. The billing values below are always
     * sent too, whatever this holds.
     */
    private String billingAddressSame;
    private String billingBuildingName;
    private String billingHouseNumber;
    private String billingFloor;
    private String billingStreet;
    private String billingLocality;
    private String billingWardId;
    private String billingZoneId;
    private String billingZoneName;
    private String billingWardName;
    private String billingPropertyId;
    private String billingShopId;
    private String billingPostalCode;
    /**
     * Also a String, passed through unchanged in the call.
     */
    private String declarationAccepted;
    private SubmitResponse result;

    public WaterConnectionSubmitTask(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The site values go in field order. The billing values then go as floor, street,
            // locality, zone id, ward id, zone name, ward name, property id, shop id, postal code,
            // followed by the declaration. Billing building name and house number come last of
            // all. Since every argument is a String, moving one compiles silently but sends a
            // value in the wrong position, so check any edit against applyWaterConnection's
            // parameter list.
            result = new CitizenApi().applyWaterConnection(applicantName, applicantHindiName, mobileNumber, buildingName, houseNumber, floor, street, locality, zoneId, wardId, zoneName, wardName, propertyId, shopId, postalCode, propertyType, rateType, billingAddressSame, billingFloor, billingStreet, billingLocality, billingZoneId, billingWardId, billingZoneName, billingWardName, billingPropertyId, billingShopId, billingPostalCode, declarationAccepted, billingBuildingName, billingHouseNumber);
            // A response that arrives but is not marked successful still reports false, and
            // getResponse keeps it for inspection.
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // Every exception, including any from the call, is logged and ends the run here as false.
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApplicantHindiName(String applicantHindiName) {
        this.applicantHindiName = applicantHindiName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    /**
     * Stored verbatim. The caller decides which text means the billing address matches.
     */
    public void setBillingAddressSame(String billingAddressSame) {
        this.billingAddressSame = billingAddressSame;
    }

    public void setBillingBuildingName(String billingBuildingName) {
        this.billingBuildingName = billingBuildingName;
    }

    public void setBillingHouseNumber(String billingHouseNumber) {
        this.billingHouseNumber = billingHouseNumber;
    }

    public void setBillingFloor(String billingFloor) {
        this.billingFloor = billingFloor;
    }

    public void setBillingStreet(String billingStreet) {
        this.billingStreet = billingStreet;
    }

    public void setBillingLocality(String billingLocality) {
        this.billingLocality = billingLocality;
    }

    public void setBillingWardId(String billingWardId) {
        this.billingWardId = billingWardId;
    }

    public void setBillingZoneId(String billingZoneId) {
        this.billingZoneId = billingZoneId;
    }

    public void setBillingZoneName(String billingZoneName) {
        this.billingZoneName = billingZoneName;
    }

    public void setBillingWardName(String billingWardName) {
        this.billingWardName = billingWardName;
    }

    public void setBillingPropertyId(String billingPropertyId) {
        this.billingPropertyId = billingPropertyId;
    }

    public void setBillingShopId(String billingShopId) {
        this.billingShopId = billingShopId;
    }

    public void setBillingPostalCode(String billingPostalCode) {
        this.billingPostalCode = billingPostalCode;
    }

    public void setDeclarationAccepted(String declarationAccepted) {
        this.declarationAccepted = declarationAccepted;
    }
}
