/*
 * Gson maps the reply's success flag, error and department list. A missing success key reads as
 * false, and a missing error or departments key leaves that field null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The departments (with their sub-departments) for the "who serves you" screens.
 */
public class DepartmentResponse {

    @SerializedName("success") private boolean success;
    @SerializedName("error") private ApiError error;
    @SerializedName("departments") private List<Department> departments;

    public boolean isSuccess() { return success; }

    public ApiError getError() { return error; }

    public List<Department> getDepartments() { return departments; }
}
