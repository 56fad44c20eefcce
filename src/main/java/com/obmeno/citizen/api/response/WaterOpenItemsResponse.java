/*
 * Gson unwraps d.results into BillItem entries. Each has a code, a detail text, an amount and a
 * date, all kept as the raw strings sent.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply with the open bill items of a water connection. The item with code
 * "MINIMUM_PAY" is the minimum payable amount; dates come as "/Date(milliseconds)/".
 */
public class WaterOpenItemsResponse {

    @SerializedName("d") private BillDetails details;

    public BillDetails getDetails() { return details; }

    public static class BillDetails {
        @SerializedName("results") private List<BillItem> items;

        public List<BillItem> getItems() { return items; }

        public static class BillItem {
            @SerializedName("Code") private String code;
            @SerializedName("Detail") private String detail;
            /**
             * A string, so it must be parsed before any arithmetic.
             */
            @SerializedName("Amount") private String amount;
            /**
             * To get epoch milliseconds, strip the text around the number and parse the digits as
             * a long, since an int would overflow.
             */
            @SerializedName("Date") private String date;

            public String getCode() { return code; }

            public String getDetail() { return detail; }

            public String getAmount() { return amount; }

            public String getDate() { return date; }
        }
    }
}
