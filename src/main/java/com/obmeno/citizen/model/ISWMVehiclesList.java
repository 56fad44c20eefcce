/*
 * Gson maps the reply and its vehicle list. success stays a String, so callers compare text
 * instead of testing a boolean. error is typed Object, so any JSON value fits, and status_code is
 * a primitive that reads 0 when the key is missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Waste-tracking vehicles of one ward; its success flag comes as the text "true" or "false". status_code 200 with an error means message is a link to open.
 */
public class ISWMVehiclesList {

    @SerializedName("success") private String success;
    @SerializedName("error") private Object error;
    @SerializedName("status_code") private int status_code;
    @SerializedName("message") private String message;
    @SerializedName("data") private List<DataBean> data;

    public String getSuccess() { return success; }

    public Object getError() { return error; }

    public int getStatus_code() { return status_code; }

    public String getMessage() { return message; }

    public List<DataBean> getData() { return data; }

    /** toString gives the spinner text. */
    public static class DataBean {
        /**
         * The id and registration number can also be set by hand. toString returns null when
         * registration_no was never set.
         */
        @SerializedName("id") private int id;
        @SerializedName("registration_no") private String registration_no;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public void setRegistration_no(String registration_no) { this.registration_no = registration_no; }

        @Override
        public String toString() { return registration_no; }
    }
}
