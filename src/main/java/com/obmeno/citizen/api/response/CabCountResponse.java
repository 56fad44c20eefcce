/*
 * Gson binds both counts as text. Parse them before any arithmetic; a missing key leaves null,
 * which Integer.parseInt rejects.
 */
package com.obmeno.citizen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Vacant SUV and sedan spaces of a multi-level parking, as text ("0" when full).
 */
public class CabCountResponse {

    @SerializedName("suv_vacant") private String suvVacant;
    @SerializedName("sedan_vacant") private String sedanVacant;

    public String getSuvVacant() { return suvVacant; }

    public String getSedanVacant() { return sedanVacant; }
}
