/*
 * Gson reads the connection record from under the "Details" key. All four values stay text as
 * sent, the amount due included, and any missing key leaves its field null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * A water connection linked to the user's mobile number, with its amount due.
 */
public class Connection {

    @SerializedName("Details") public Details details;

    public static class Details {
        @SerializedName("ConnectionNo") public String connectionNo;
        @SerializedName("Name") public String name;
        @SerializedName("Address") public String address;
        @SerializedName("TotalDue") public String totalDue;
    }
}
