/*
 * Gson maps the reply's success flag, error, status code, message and zone list. error is typed
 * Object, so any JSON value fits. The primitive success and status_code read false and 0 when
 * their keys are missing.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Waste-tracking zone list. status_code 200 with an error means message is a link to open.
 */
public class ISWMZoneList {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private Object error;
    @SerializedName("status_code") private int status_code;
    @SerializedName("message") private String message;
    @SerializedName("data") private List<DataBean> data;

    public boolean isSuccess() { return success; }

    public Object getError() { return error; }

    public int getStatus_code() { return status_code; }

    public String getMessage() { return message; }

    public List<DataBean> getData() { return data; }

    /** toString gives the spinner text. */
    public static class DataBean {
        /**
         * Each zone keeps only its id and name. The setters let code build a zone by hand, and
         * toString returns null if region_name was never set.
         */
        @SerializedName("id") private int id;
        @SerializedName("region_name") private String region_name;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public void setRegion_name(String region_name) { this.region_name = region_name; }

        @Override
        public String toString() { return region_name; }
    }
}
