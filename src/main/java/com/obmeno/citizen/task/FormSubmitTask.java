/*
 * Sends a participation form through CitizenApi.participate and keeps the ParticipateResponse.
 * Callers fill the eleven fields through their setters before running the task. doInBackground
 * reads them all at that moment and passes them by position, so any setter that was not called
 * sends null for that field. Success is the response's own isSuccess flag, and a thrown error
 * yields false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.ParticipateResponse;

public class FormSubmitTask extends TaskCallbacks {

    private String userId;
    private String token;
    private String email;
    private String password;
    private String name;
    private String phone;
    private String address;
    private String city;
    private String zip;
    private String country;
    private String note;
    /**
     * Null until a call returns; after a failed call it keeps whatever the previous run stored.
     */
    private ParticipateResponse result;

    public FormSubmitTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            final CitizenApi apiRequest = new CitizenApi();
            // The order must match participate's parameters: userId, token, email, password, name,
            // phone, address, city, zip, country, note. All are Strings, so swapping two of them
            // here still compiles.
            result = apiRequest.participate(userId, token, email, password, name, phone, address, city, zip, country, note);
            // A null response throws NullPointerException here, and the catch below turns it into
            // false.
            return result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * May hold a response whose isSuccess is false, so callers should check it and not only the
     * task's flag.
     */
    public ParticipateResponse getResult() {
        return result;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public void setZip(final String zip) {
        this.zip = zip;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setNote(final String note) {
        this.note = note;
    }
}
