/*
 * Gson target for a current-weather reply, nested as the reply is: TemperatureInfo holds temp and
 * each Condition holds an icon code.
 */
package com.obmeno.citizen.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Current weather from OpenWeatherMap: "main" holds the temperature, "weather" the conditions
 * (with their icon codes such as "01d") and "name" the city.
 */
public class WeatherResponse {

    @SerializedName("name") private String cityName;
    @SerializedName("main") private TemperatureInfo temperatureInfo;
    /**
     * Null when absent and possibly empty, so taking get(0) needs both checks.
     */
    @SerializedName("weather") private List<Condition> conditions;

    public String getCityName() { return cityName; }

    public TemperatureInfo getTemperatureInfo() { return temperatureInfo; }

    public List<Condition> getConditions() { return conditions; }

    public static class TemperatureInfo {
        /**
         * 0.0 when temp is absent; the unit is set by the request, not by this class.
         */
        @SerializedName("temp") private double temperature;

        public double getTemperature() { return temperature; }
    }

    public static class Condition {
        @SerializedName("icon") private String icon;

        public String getIcon() { return icon; }
    }
}
