/*
 * Gson deserializes the reply into this envelope and its inner Reporter. The Reporter's fields
 * cover the reported person (name, gender, age, address, report date) and the employee who
 * recorded the case (id, name, mobile, department, ward, designation). Callers check isSuccess,
 * then null-check getData before reading any Reporter field.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope for an API reply: a success flag plus one Reporter payload.
 */
public class PositiveCaseResponse {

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

        /**
         * This is a primitive int, so a missing or null "id" leaves 0, and 0 cannot be told apart
         * from an absent id.
         */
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

        /**
         * The raw string from the server; it is not parsed into a date here.
         */
        @Expose
        @SerializedName("report_date")
        private String reportDate;

        /**
         * As with id, an absent employee id reads as 0.
         */
        @Expose
        @SerializedName("employee_id")
        private int employeeId;

        @Expose
        @SerializedName("employee_name")
        private String employeeName;

        @Expose
        @SerializedName("mobile")
        private String mobile;

        @Expose
        @SerializedName("department")
        private String department;

        @Expose
        @SerializedName("ward")
        private String ward;

        @Expose
        @SerializedName("designation")
        private String designation;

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

        public int getEmployeeId() {
            return employeeId;
        }

        public String getEmployeeName() {
            return employeeName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDepartment() {
            return department;
        }

        public String getWard() {
            return ward;
        }

        public String getDesignation() {
            return designation;
        }
    }

}
