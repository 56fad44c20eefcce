/*
 * Gson maps the reply to a success flag and a list of Symptom entries, each an id with a display
 * title.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The symptoms a home-isolated patient is asked about.
 */
public class SymptomsResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("data") private List<Symptom> data;

    public boolean isSuccess() { return success; }

    public List<Symptom> getData() { return data; }

    public static class Symptom {
        /**
         * This is a primitive int, so a symptom without an id reads as 0.
         */
        @SerializedName("id") private int id;
        @SerializedName("title") private String title;

        public int getId() { return id; }

        public String getTitle() { return title; }
    }
}
