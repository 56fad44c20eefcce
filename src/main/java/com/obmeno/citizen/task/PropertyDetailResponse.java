/*
 * Collects the renewal form fields and an optional image path through setters, then on execution
 * builds a File from the path and sends everything positionally to renewTradeLicense. The run
 * succeeds only when a reply arrives with its success flag set. The reply is kept for getResponse,
 * and any exception is printed and gives false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.SubmitResponse;

import java.io.File;

/**
 * Sends a trade licence renewal, with the old licence image, through CitizenApi.renewTradeLicense.
 */
public class PropertyDetailResponse extends TaskCallbacks {

    private String renewalYear;
    private String shopNumber;
    private String shopName;
    private String address;
    /**
     * Set by the caller, unlike FormSubmitTask2, which reads the mobile number from UMApp
     * preferences.
     */
    private String mobileNumber;
    private String ownership;
    private String propertyTaxAccount;
    private String waterTaxAccount;
    private String submissionDate;
    private String businessArea;
    /**
     * fromTime and toTime are plain Strings sent as given; no parsing or ordering check between
     * them happens here.
     */
    private String fromTime;
    private String toTime;
    private String placeLocated;
    private String declaration;
    /**
     * May stay null; the request then carries no file. The path is only wrapped in a File, not
     * checked for existence here.
     */
    private String licenseImagePath;
    private SubmitResponse result;

    public PropertyDetailResponse(final Context context, final String loadingMessage, final ResultListener listener, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // Matched by position: the File sits in the fourteenth slot and declaration comes
            // after it, so at the end the call order differs from the field order. Each String
            // setter left uncalled sends null.
            result = new CitizenApi().renewTradeLicense(renewalYear, shopNumber, shopName, address, mobileNumber, ownership, propertyTaxAccount, waterTaxAccount, submissionDate, businessArea, fromTime, toTime, placeLocated, licenseImagePath != null ? new File(licenseImagePath) : null, declaration);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public SubmitResponse getResponse() {
        return result;
    }

    public void setRenewalYear(String renewalYear) {
        this.renewalYear = renewalYear;
    }

    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOwnership(String ownership) {
        this.ownership = ownership;
    }

    public void setPropertyTaxAccount(String propertyTaxAccount) {
        this.propertyTaxAccount = propertyTaxAccount;
    }

    public void setWaterTaxAccount(String waterTaxAccount) {
        this.waterTaxAccount = waterTaxAccount;
    }

    public void setSubmissionDate(String submissionDate) {
        this.submissionDate = submissionDate;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setPlaceLocated(String placeLocated) {
        this.placeLocated = placeLocated;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public void setLicenseImagePath(String licenseImagePath) {
        this.licenseImagePath = licenseImagePath;
    }
}
