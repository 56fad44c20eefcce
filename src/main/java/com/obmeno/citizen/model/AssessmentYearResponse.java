/*
 * Mirrors the OData nesting, where the top-level "d" object wraps a "results" array of items that
 * each hold a Year string. Reading the years takes getData().getYears(), and either step may
 * return null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * SAP OData reply listing the property-tax assessment years.
 */
public class AssessmentYearResponse {

    @SerializedName("d") private YearData data;

    public YearData getData() { return data; }

    public static class YearData {
        @SerializedName("results") private List<Year> years;

        public List<Year> getYears() { return years; }
    }

    public static class Year {
        /**
         * The key is capitalised as the service sends it, and the value is kept as text.
         */
        @SerializedName("Year") private String year;

        public String getYear() { return year; }
    }
}
