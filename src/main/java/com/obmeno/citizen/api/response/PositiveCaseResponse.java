package com.obmeno.citizen.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope for an API reply: a success flag plus one Reporter payload.
 */
public class ApiResponse3 {

    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * Stays null when the reply has no "data" or it is JSON null, so check before use.
     */
    @Expose
    @SerializedName("data")
    private Reporter data = null;

    public boolean isSuccess() {
        return success;
    }

    public Reporter getData() {
        return data;
    }

    /**
     * Non-static inner class. age is kept as a string exactly as sent.
     */
    public class Reporter {

        @Expose
        @SerializedName("id")
        private int id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("gender")
        private String gender;

        @Expose
        @SerializedName("age")
        private String age;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("report_date")
        private String reportDate;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getAddress() {
            return address;
        }

        public String getReportDate() {
            return reportDate;
        }
    }

}
