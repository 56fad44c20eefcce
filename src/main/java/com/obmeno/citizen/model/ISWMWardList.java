/*
 * Gson maps the reply's flags, message and ward list. error is typed Object, so any JSON value
 * fits, and status_code reads 0 when the key is missing. Each ward carries its outline as the
 * location reply's Geometry.
 */
package com.obmeno.citizen.model;

import com.obmeno.citizen.api.response.IswmLocationResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Waste-tracking wards of one zone, each with its outline and colours. status_code 200 with an error means message is a link to open.
 */
public class ISWMWardList {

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
    public static class DataBean implements Serializable {
        /**
         * DataBean implements Serializable, so writing a ward also writes its geometry. Geometry
         * and everything it holds must therefore be Serializable as well, or the write throws
         * NotSerializableException.
         */
        @SerializedName("id") private int id;
        @SerializedName("region_name") private String region_name;
        @SerializedName("geometry") private IswmLocationResponse.Geometry geometry;

        public int getId() { return id; }

        public void setId(int id) { this.id = id; }

        public void setRegion_name(String region_name) { this.region_name = region_name; }

        public IswmLocationResponse.Geometry getGeometry() { return geometry; }

        @Override
        public String toString() { return region_name; }
    }
}
