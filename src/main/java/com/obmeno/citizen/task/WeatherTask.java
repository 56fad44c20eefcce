/*
 * Runs the weather lookup as a background task: the caller sets app id, city id and units through
 * the setters, starts the task, then reads the parsed response through getResult. Success means a
 * response that carries temperature data. Any exception is printed and reported as false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.WeatherResponse;

/**
 * Fetches the current weather of a city through CitizenApi.getWeather.
 */
public class WeatherTask extends TaskCallbacks {

    private String appId;
    private String cityId;
    private String units;
    private WeatherResponse result;

    public WeatherTask(final Context context, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, null, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // The fields are read here, so the setters must be called before the task starts; any
            // left unset reach getWeather as null.
            result = new CitizenApi().getWeather(appId, cityId, units);
            return result != null && result.getTemperatureInfo() != null;
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public WeatherResponse getResult() {
        return result;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
