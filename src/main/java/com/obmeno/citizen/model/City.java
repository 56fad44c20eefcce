/*
 * Getter-only Gson model. Every value, the ids and postal code included, is a string, and locale
 * is a nested object holding only a code. Any key missing from the reply leaves its field null.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

/**
 * The city block of the config/login envelope (ApiResponse.getCity()).
 */
public class City {

    @SerializedName("city_id") private String cityId;
    @SerializedName("city_name") private String cityName;
    @SerializedName("city_code") private String cityCode;
    @SerializedName("state_name") private String stateName;
    @SerializedName("district") private String district;
    @SerializedName("country") private String country;
    @SerializedName("postal_code") private String postalCode;
    @SerializedName("support_email") private String supportEmail;
    @SerializedName("support_phone") private String supportPhone;
    @SerializedName("map_key") private String mapKey;
    @SerializedName("help_url") private String helpUrl;
    /**
     * This is the nested Locale, not java.util.Locale; reading the language takes
     * getLocale().getCode(), with getLocale() checked for null first.
     */
    @SerializedName("locale") private Locale locale;

    public String getCityId() { return cityId; }
    public String getCityName() { return cityName; }
    public String getCityCode() { return cityCode; }
    public String getStateName() { return stateName; }
    public String getDistrict() { return district; }
    public String getCountry() { return country; }
    public String getPostalCode() { return postalCode; }
    public String getSupportEmail() { return supportEmail; }
    public String getSupportPhone() { return supportPhone; }
    public String getMapKey() { return mapKey; }
    public String getHelpUrl() { return helpUrl; }
    public Locale getLocale() { return locale; }

    /**
     * Its name hides java.util.Locale inside this file; code elsewhere refers to it as
     * City.Locale.
     */
    public static class Locale {
        @SerializedName("code") private String code;

        public String getCode() { return code; }
    }
}
