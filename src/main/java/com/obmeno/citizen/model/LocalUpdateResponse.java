/*
 * Gson maps the static-data reply into one list per kind of reference data. Several of those types
 * are also ORMLite rows, such as Department, IssueStatus and IssueChannel. A list whose key was
 * not sent stays null, so a caller has to tell null apart from an empty list.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reference data sent by getstaticdata: only the lists that were asked for are present.
 */
public class LocalUpdateResponse {

    /**
     * success is a primitive, so a reply without it reads as failed.
     */
    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    @SerializedName("categories") private List<Category> categories;
    @SerializedName("zones") private List<Zone> zones;
    @SerializedName("departments") private List<Department> departments;
    @SerializedName("issue_statuses") private List<IssueStatus> issueStatuses;
    @SerializedName("issue_channels") private List<IssueChannel> issueChannels;
    @SerializedName("rwa_offices") private List<RWAOffice> rwaOffices;
    /**
     * Nodal officers arrive as plain strings rather than objects, unlike every other list here.
     */
    @SerializedName("nodal_officers") private List<String> nodalOfficers;
    @SerializedName("checklists") private List<Checklist> checklists;
    @SerializedName("swachh_questions") private List<SwachhQuestions> swachhQuestions;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public List<Category> getCategories() { return categories; }

    public List<Zone> getZones() { return zones; }

    public List<Department> getDepartments() { return departments; }

    public List<IssueStatus> getIssueStatuses() { return issueStatuses; }

    public List<IssueChannel> getIssueChannels() { return issueChannels; }

    public List<RWAOffice> getRwaOffices() { return rwaOffices; }

    public List<String> getNodalOfficers() { return nodalOfficers; }

    public List<Checklist> getChecklists() { return checklists; }

    public List<SwachhQuestions> getSwachhQuestions() { return swachhQuestions; }
}
