/*
 * content, contacts and location are set before execution. contacts starts as an empty array, so
 * if setContacts is never called, all four slots go out empty. The response is only checked for
 * success and is not kept.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.location.Location;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.SosResponse;

/**
 * Sends the SOS message with up to four contact numbers and the user's location through
 * CitizenApi.sendSos. Missing numbers go as empty strings.
 */
public class SosTask extends TaskCallbacks {

    private String content;
    private String[] contacts = new String[0];
    private Location location;

    public SosTask(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            SosResponse result = new CitizenApi().sendSos(content, contact(0), contact(1), contact(2), contact(3), location);
            return result != null && result.isSuccess();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String contact(int index) {
        // Slots past the end of the array give an empty string. For example, with contacts {"a",
        // "b"}, indexes 2 and 3 yield "". Entries past index 3 are never sent, and a null element
        // is sent as null.
        return index < contacts.length ? contacts[index] : "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContacts(String[] contacts) {
        // Passing null here makes contact throw NullPointerException, which the catch in
        // doInBackground turns into false.
        this.contacts = contacts;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
