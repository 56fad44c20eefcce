/*
 * Gson fills one licence lookup. The top-level message and error sit beside a single TradeLicense,
 * which holds the application's status, its issued certificate and photo, and every form field.
 * Several keys bind to differently named Java fields, and only the annotation values must match
 * the server. Strings stay as sent, with no parsing or checks here.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.CertificateInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Status of a trade licence application (license_type 1 = new, 2 = renewal) looked up by its
 * registration number. submission_date is in seconds.
 */
public class LicenseTrackResponse {

    @SerializedName("message") private String message;
    @SerializedName("error") private ApiError error;
    /**
     * Null when the trade_license key is absent.
     */
    @SerializedName("trade_license") private TradeLicense tradeLicense;

    public String getMessage() { return message; }

    public ApiError getError() { return error; }

    public TradeLicense getTradeLicense() { return tradeLicense; }

    public static class TradeLicense {
        /**
         * certificate and photo are CertificateInfo objects, each null when its key is absent.
         */
        @SerializedName("certificate") private CertificateInfo certificate;
        @SerializedName("status") private String status;
        @SerializedName("registration_number") private String registrationNumber;
        /**
         * A missing key reads as 0, which matches neither 1 nor 2, so a switch on it needs a
         * default branch.
         */
        @SerializedName("license_type") private int licenseType;
        @SerializedName("legacy_number") private String legacyNumber;
        @SerializedName("trade_type") private String tradeType;
        /**
         * The zone_name and ward_name keys fill zone and ward. Renaming the Java fields is free,
         * but the annotation strings must stay as the server sends them.
         */
        @SerializedName("zone_name") private String zone;
        @SerializedName("ward_name") private String ward;
        /**
         * First and last names come as separate fields for both applicant and father. Nothing here
         * joins them.
         */
        @SerializedName("applicant_first_name") private String applicantFirstName;
        @SerializedName("applicant_last_name") private String applicantLastName;
        @SerializedName("father_first_name") private String fatherFirstName;
        @SerializedName("father_last_name") private String fatherLastName;
        /**
         * The mobile_number key fills mobile.
         */
        @SerializedName("mobile_number") private String mobile;
        @SerializedName("email") private String email;
        @SerializedName("property_id") private String propertyId;
        @SerializedName("firm_name") private String firmName;
        @SerializedName("firm_type") private String firmType;
        @SerializedName("house_number") private String houseNumber;
        @SerializedName("street") private String street;
        /**
         * Kept as text, so any leading zeros survive.
         */
        @SerializedName("pincode") private String pincode;
        @SerializedName("partner_name") private String partnerName;
        @SerializedName("renewal_year") private String renewalYear;
        /**
         * property_reg_no binds to shopRegistrationNumber and firm_address to fullAddress.
         */
        @SerializedName("property_reg_no") private String shopRegistrationNumber;
        @SerializedName("firm_address") private String fullAddress;
        @SerializedName("ownership") private String ownership;
        /**
         * property_tax_ac_info and water_tax_ac_info arrive as text and bind to propertyTax and
         * waterTax.
         */
        @SerializedName("property_tax_ac_info") private String propertyTax;
        @SerializedName("water_tax_ac_info") private String waterTax;
        @SerializedName("business_area") private String businessArea;
        @SerializedName("floor_num") private String floorNumber;
        @SerializedName("photo") private CertificateInfo photo;
        /**
         * Seconds, not milliseconds. 120 becomes 120000 for millisecond APIs, and 0 means the key
         * was absent.
         */
        @SerializedName("submission_date") private long submissionDate;
        /**
         * Time bounds are stored as the server's text. No format is checked here.
         */
        @SerializedName("from_time") private String fromTime;
        @SerializedName("to_time") private String toTime;

        public CertificateInfo getCertificate() { return certificate; }

        public String getStatus() { return status; }

        public String getRegistrationNumber() { return registrationNumber; }

        public int getLicenseType() { return licenseType; }

        public String getLegacyNumber() { return legacyNumber; }

        public String getTradeType() { return tradeType; }

        public String getZone() { return zone; }

        public String getWard() { return ward; }

        public String getApplicantFirstName() { return applicantFirstName; }

        public String getApplicantLastName() { return applicantLastName; }

        public String getFatherFirstName() { return fatherFirstName; }

        public String getFatherLastName() { return fatherLastName; }

        public String getMobile() { return mobile; }

        public String getEmail() { return email; }

        public String getPropertyId() { return propertyId; }

        public String getFirmName() { return firmName; }

        public String getFirmType() { return firmType; }

        public String getHouseNumber() { return houseNumber; }

        public String getStreet() { return street; }

        public String getPincode() { return pincode; }

        public String getPartnerName() { return partnerName; }

        public String getRenewalYear() { return renewalYear; }

        public String getShopRegistrationNumber() { return shopRegistrationNumber; }

        public String getFullAddress() { return fullAddress; }

        public String getOwnership() { return ownership; }

        public String getPropertyTax() { return propertyTax; }

        public String getWaterTax() { return waterTax; }

        public String getBusinessArea() { return businessArea; }

        public String getFloorNumber() { return floorNumber; }

        public CertificateInfo getPhoto() { return photo; }

        public long getSubmissionDate() { return submissionDate; }

        public String getFromTime() { return fromTime; }

        public String getToTime() { return toTime; }
    }
}
