/*
 * Gson maps one reply onto all these fields. Keys that are not present leave null, false or 0, so
 * a missing number cannot be told apart from a real 0. A failure can come under either "error" or
 * "status", and the profile under either "user" or "data", which is why each pair has two getters.
 * The nested Error adds a profile to the usual error fields.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The config/login envelope: the result of sign-in, registration, OTP and profile calls. Besides the
 * outcome (success, message, error/status, user/data) it may carry the city's configuration and
 * reference data, which UMApp.applyConfig stores.
 */
public class ApiResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("message") private String message;
    /**
     * "error" and "status" share the Error type, so either one can hold a code, the messages and a
     * profile.
     */
    @SerializedName("error") private Error error;
    @SerializedName("status") private Error status;
    @SerializedName("user") private User user;
    /**
     * The same type as user, read from a different key.
     */
    @SerializedName("data") private User data;
    /**
     * null when the reply has no token.
     */
    @SerializedName("token") private String token;

    /**
     * These numbers default to 0 when their keys are absent; no range or unit is checked here.
     */
    @SerializedName("sync_interval") private int syncInterval;
    @SerializedName("max_attachments") private int maxAttachments;
    @SerializedName("refresh_interval") private int refreshInterval;
    @SerializedName("page_size") private int pageSize;
    @SerializedName("default_zone_id") private int defaultZoneId;
    @SerializedName("default_ward_id") private int defaultWardId;
    @SerializedName("default_category_id") private int defaultCategoryId;
    @SerializedName("default_department_id") private int defaultDepartmentId;
    @SerializedName("app_name") private String appName;
    @SerializedName("language") private String language;
    @SerializedName("phone") private String phone;
    @SerializedName("email") private String email;
    @SerializedName("address") private String address;
    @SerializedName("flag") private String flag;
    @SerializedName("support_url") private String supportUrl;
    @SerializedName("share_url") private String shareUrl;
    @SerializedName("city") private City city;

    /**
     * A list is null, not empty, when its key is absent. The getters return Gson's own list, so a
     * change made by one caller is seen by every holder of this response.
     */
    @SerializedName("categories") private List<Category> categories;
    @SerializedName("zones") private List<Zone> zones;
    @SerializedName("issue_statuses") private List<IssueStatus> issueStatuses;
    @SerializedName("departments") private List<Department> departments;
    @SerializedName("issue_channels") private List<IssueChannel> issueChannels;
    @SerializedName("checklists") private List<Checklist> checklists;
    @SerializedName("swachh_questions") private List<SwachhQuestions> swachhQuestions;

    public boolean isSuccess() { return success; }
    public String getMessage() { return message; }
    public Error getError() { return error; }
    public Error getStatus() { return status; }
    public User getUser() { return user; }
    public User getData() { return data; }
    public String getToken() { return token; }

    public int getSyncInterval() { return syncInterval; }
    public int getMaxAttachments() { return maxAttachments; }
    public int getRefreshInterval() { return refreshInterval; }
    public int getPageSize() { return pageSize; }
    public int getDefaultZoneId() { return defaultZoneId; }
    public int getDefaultWardId() { return defaultWardId; }
    public int getDefaultCategoryId() { return defaultCategoryId; }
    public int getDefaultDepartmentId() { return defaultDepartmentId; }
    public String getAppName() { return appName; }
    public String getLanguage() { return language; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getAddress() { return address; }
    public String getFlag() { return flag; }
    public String getSupportUrl() { return supportUrl; }
    public String getShareUrl() { return shareUrl; }
    public City getCity() { return city; }

    public List<Category> getCategories() { return categories; }
    public List<Zone> getZones() { return zones; }
    public List<IssueStatus> getIssueStatuses() { return issueStatuses; }
    public List<Department> getDepartments() { return departments; }
    public List<IssueChannel> getIssueChannels() { return issueChannels; }
    public List<Checklist> getChecklists() { return checklists; }
    public List<SwachhQuestions> getSwachhQuestions() { return swachhQuestions; }

    /**
     * A failure (see ApiError); for some codes (409) it carries the user's profile in data.
     */
    public static class Error extends ApiError {
        /**
         * Read from inside the error object, so it never clashes with the outer data field of the
         * same name; ApiError itself has no such field.
         */
        @SerializedName("data") private User data;

        public User getData() { return data; }
    }
}
