/*
 * Gson maps the officer list reply onto these classes. The top level holds success and data, and
 * each Officer carries a name, a designation and a list of Duty entries whose only field is a
 * name.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The officers of one statutory authority, each with the duties they hold.
 */
public class OfficerListResponse {

    @SerializedName("success") private boolean success;
    /**
     * This is null, not empty, when the reply has no "data" key, so check it before iterating.
     */
    @SerializedName("data") private List<Officer> data;

    public boolean isSuccess() { return success; }

    public List<Officer> getData() { return data; }

    /** selected is the list screen's choice, not server data. */
    public static class Officer {
        @SerializedName("first_name") private String firstName;
        @SerializedName("last_name") private String lastName;
        @SerializedName("designation") private String designation;
        @SerializedName("duties") private List<Duty> duties;
        private boolean selected;

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }

        public String getDesignation() { return designation; }

        public List<Duty> getDuties() { return duties; }

        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) { this.selected = selected; }
    }

    public static class Duty {
        @SerializedName("name") private String name;

        public String getName() { return name; }
    }
}
