/*
 * Gson fills both fields from the attendance reply by their JSON keys. Either stays null when its
 * key is missing, so both need a null check.
 */
package com.obmeno.citizen.api.response;

import com.obmeno.citizen.model.ApiError;
import com.obmeno.citizen.model.AttendanceRecord;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user's attendance records between two dates.
 */
public class AttendanceListResponse {

    @SerializedName("error") private ApiError error;
    @SerializedName("quarantine_attendances") private List<AttendanceRecord> records;

    public ApiError getError() { return error; }

    public List<AttendanceRecord> getRecords() { return records; }
}
