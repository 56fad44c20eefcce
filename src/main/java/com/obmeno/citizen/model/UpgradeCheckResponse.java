/*
 * Gson target for the upgrade check. The top level carries the error block, the menu version and
 * the menu list; data nests the help contacts, one int version per reference list and the update
 * notice. Each version is a plain int, so it can be compared with a stored one to tell whether
 * that list changed. Missing int keys read 0 and missing objects read null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of checkupgrade: the current versions of each reference list, the help contacts, an
 * optional app update notice and, when the menu changed, the new menu.
 */
public class UpgradeCheckResponse {

    @SerializedName("error") private ApiError error;
    @SerializedName("menu_version") private int menuVersion;
    /**
     * Null when the reply has no menu_list key, so check it before replacing a stored menu.
     */
    @SerializedName("menu_list") private List<MenuItem2> menuList;
    @SerializedName("data") private Data data;

    public ApiError getError() { return error; }

    public int getMenuVersion() { return menuVersion; }

    public List<MenuItem2> getMenuList() { return menuList; }

    public Data getData() { return data; }

    public static class Data {
        @SerializedName("help_email") private String helpEmail;
        @SerializedName("help_number") private String helpNumber;
        /**
         * Each version below is 0 when its key is absent, which is below any positive stored
         * version.
         */
        @SerializedName("category_version") private int categoryVersion;
        @SerializedName("zone_version") private int zoneVersion;
        @SerializedName("issue_status_version") private int issueStatusVersion;
        @SerializedName("department_version") private int departmentVersion;
        @SerializedName("channels_version") private int channelsVersion;
        @SerializedName("rwa_office_version") private int rwaOfficeVersion;
        @SerializedName("checklist_version") private int checklistVersion;
        @SerializedName("nodal_officer_version") private int nodalOfficerVersion;
        @SerializedName("swachh_feedback_version") private int swachhFeedbackVersion;
        /**
         * Null when the reply carries no app_update key.
         */
        @SerializedName("app_update") private AppUpdate appUpdate;

        public String getHelpEmail() { return helpEmail; }

        public String getHelpNumber() { return helpNumber; }

        public int getCategoryVersion() { return categoryVersion; }

        public int getZoneVersion() { return zoneVersion; }

        public int getIssueStatusVersion() { return issueStatusVersion; }

        public int getDepartmentVersion() { return departmentVersion; }

        public int getChannelsVersion() { return channelsVersion; }

        public int getRwaOfficeVersion() { return rwaOfficeVersion; }

        public int getChecklistVersion() { return checklistVersion; }

        public int getNodalOfficerVersion() { return nodalOfficerVersion; }

        public int getSwachhFeedbackVersion() { return swachhFeedbackVersion; }

        public AppUpdate getAppUpdate() { return appUpdate; }
    }

    /**
     * update_type "C" is a critical update; any other type may be skipped for remind_after_days.
     */
    public static class AppUpdate {
        /**
         * A plain int build number, 0 when the key is absent.
         */
        @SerializedName("version_code") private int versionCode;
        /**
         * Compared as text; since only "C" means critical, null or any other value falls into the
         * skippable group.
         */
        @SerializedName("update_type") private String updateType;
        @SerializedName("message") private String message;
        /**
         * A day count, 0 when the key is absent.
         */
        @SerializedName("remind_after_days") private int remindAfterDays;

        public int getVersionCode() { return versionCode; }

        public String getUpdateType() { return updateType; }

        public String getMessage() { return message; }

        public int getRemindAfterDays() { return remindAfterDays; }
    }
}
