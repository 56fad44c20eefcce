/*
 * Three nested Gson classes follow the reply's wrapping: the top object's d holds TaxSummary,
 * which holds the line items of one summary. Callers walk getData().getSummary() and must check
 * each step for null, because a reply missing a key leaves that level null. Every amount stays a
 * String, so any sum or comparison must parse it first and handle text that is not a number.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * SAP OData reply with one property's tax summary for a year. All amounts are text.
 */
public class TaxSummaryResponse {

    /**
     * The OData wrapper key d; null when the reply lacks it.
     */
    @SerializedName("d") private TaxSummaryData data;

    public TaxSummaryData getData() { return data; }

    public static class TaxSummaryData {
        @SerializedName("TaxSummary") private TaxSummaryItem summary;

        public TaxSummaryItem getSummary() { return summary; }

        public static class TaxSummaryItem {
            /**
             * Free text from the server about this summary, held apart from the amounts.
             */
            @SerializedName("TaxMessage") private String taxMessage;
            @SerializedName("AnnualLettingValue") private String annualLettingValue;
            @SerializedName("NetArv") private String netArv;
            @SerializedName("PropertyTax") private String propertyTax;
            @SerializedName("VikasUpkar") private String vikasUpkar;
            @SerializedName("SikshaUpkar") private String sikshaUpkar;
            @SerializedName("JalKar") private String jalKar;
            @SerializedName("Rebate") private String rebate;
            @SerializedName("PenaltyCharge") private String penaltyCharge;
            @SerializedName("NetTax") private String netTax;
            @SerializedName("Arrears") private String arrears;
            @SerializedName("NetPay") private String netPay;

            public String getTaxMessage() { return taxMessage; }

            public String getAnnualLettingValue() { return annualLettingValue; }

            public String getNetArv() { return netArv; }

            public String getPropertyTax() { return propertyTax; }

            public String getVikasUpkar() { return vikasUpkar; }

            public String getSikshaUpkar() { return sikshaUpkar; }

            public String getJalKar() { return jalKar; }

            public String getRebate() { return rebate; }

            public String getPenaltyCharge() { return penaltyCharge; }

            public String getNetTax() { return netTax; }

            public String getArrears() { return arrears; }

            public String getNetPay() { return netPay; }
        }
    }
}
