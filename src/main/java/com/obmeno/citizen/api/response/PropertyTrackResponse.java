/*
 * Gson maps the tracking reply onto an optional error and a Details block. Details holds the
 * request's status, its registration number, the location fields (colony, multi name, zone, ward,
 * building number) and the attached property document as a CertificateInfo.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.CertificateInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Status of a property information request looked up by its registration number.
 */
public class PropertyTrackResponse {

    /**
     * Either error or details may be absent, and the missing one stays null, so callers check both
     * before use.
     */
    @SerializedName("error") private ApiError error;
    @SerializedName("details") private Details details;

    public ApiError getError() { return error; }

    public Details getDetails() { return details; }

    public static class Details {
        @SerializedName("status") private String status;
        @SerializedName("registration_number") private String registrationNumber;
        @SerializedName("colony_name") private String colonyName;
        @SerializedName("multi_name") private String multiName;
        /**
         * The JSON keys end in _name, but these fields and their getters drop that part.
         */
        @SerializedName("zone_name") private String zone;
        @SerializedName("ward_name") private String ward;
        @SerializedName("building_no") private String buildingNo;
        /**
         * This is null when the reply has no property_document.
         */
        @SerializedName("property_document") private CertificateInfo attachment;

        public String getStatus() { return status; }

        public String getRegistrationNumber() { return registrationNumber; }

        public String getColonyName() { return colonyName; }

        public String getMultiName() { return multiName; }

        public String getZone() { return zone; }

        public String getWard() { return ward; }

        public String getBuildingNo() { return buildingNo; }

        public CertificateInfo getAttachment() { return attachment; }
    }
}
