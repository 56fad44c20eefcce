/*
 * Gson decodes one report into its location and ward strings, the reporter as an Officer and a
 * nested Details object. Details holds the fields of both kinds of report in one flat class. The
 * unipole fields are the name, number, agency and the allotment and expiry dates. The parking
 * fields are the name, contractor, start and end dates, monthly fee and capacities. Whichever keys
 * a report lacks stay null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One field report: where it is, who reported it and the captured details of the unipole or
 * parking. distance is in km, as text.
 */
public class ReportItem {

    /**
     * Coordinates are strings, so parse them before any map or distance use; a missing value is
     * null and an empty one fails to parse.
     */
    @SerializedName("latitude") private String latitude;
    @SerializedName("longitude") private String longitude;
    @SerializedName("ward_name") private String wardName;
    /**
     * Text such as "2.5" meaning 2.5 km; parse it before sorting, because string order puts "10"
     * before "9".
     */
    @SerializedName("distance") private String distance;
    @SerializedName("reporter") private Officer reporter;
    @SerializedName("details") private Details details;

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getWardName() { return wardName; }

    public String getDistance() { return distance; }

    public Officer getReporter() { return reporter; }

    public Details getDetails() { return details; }

    public static class Details {
        @SerializedName("name") private String name;
        @SerializedName("unipole_name") private String unipoleName;
        @SerializedName("unipole_number") private String unipoleNumber;
        @SerializedName("agency_name") private String agencyName;
        @SerializedName("allotment_date") private String allotmentDate;
        @SerializedName("expiry_date") private String expiryDate;
        @SerializedName("parking_name") private String parkingName;
        @SerializedName("contractor_name") private String contractorName;
        @SerializedName("start_date") private String startDate;
        @SerializedName("end_date") private String endDate;
        @SerializedName("monthly_fee") private String monthlyFee;
        /**
         * Capacities are strings per vehicle type, so a total needs each one parsed, for example
         * 40 + 10 + 2 = 52 places.
         */
        @SerializedName("two_wheel_capacity") private String twoWheelCapacity;
        @SerializedName("four_wheel_capacity") private String fourWheelCapacity;
        @SerializedName("bus_capacity") private String busCapacity;

        public String getName() { return name; }

        public String getUnipoleName() { return unipoleName; }

        public String getUnipoleNumber() { return unipoleNumber; }

        public String getAgencyName() { return agencyName; }

        public String getAllotmentDate() { return allotmentDate; }

        public String getExpiryDate() { return expiryDate; }

        public String getParkingName() { return parkingName; }

        public String getContractorName() { return contractorName; }

        public String getStartDate() { return startDate; }

        public String getEndDate() { return endDate; }

        public String getMonthlyFee() { return monthlyFee; }

        public String getTwoWheelCapacity() { return twoWheelCapacity; }

        public String getFourWheelCapacity() { return fourWheelCapacity; }

        public String getBusCapacity() { return busCapacity; }
    }
}
