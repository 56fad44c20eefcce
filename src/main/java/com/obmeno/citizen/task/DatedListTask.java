/*
 * Loads a news feed through CitizenApi and rewrites each entry in place: the title and description
 * go from HTML to plain text, and the publish time gets a display format. The feed is then kept
 * for getList. The constructor builds the progress message from a string resource and always asks
 * for the dialog.
 */
package com.obmeno.citizen.task;

import android.content.Context;
import android.text.Html;

import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.GoogleNewsEntry;
import com.obmeno.citizen.model.GoogleNewsResponse;
import com.obmeno.sanand.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatedListTask extends TaskCallbacks {

    private GoogleNewsResponse list;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {

        try {

            list = new CitizenApi().getGoogleNews();

            // Entries are cleaned only when feed and entries exist. A response with no feed still
            // counts as success below, because the flag tests only the response itself.
            if (list != null && list.getFeed() != null && list.getFeed().getEntries() != null) {

                for (GoogleNewsEntry entry : list.getFeed().getEntries()) {
                    // An entry with a null title or description throws here, which ends the whole
                    // task in the catch with false.
                    entry.getTitle().setText(Html.fromHtml(entry.getTitle().getText()).toString());
                    entry.getDescription().setText(Html.fromHtml(entry.getDescription().getText()).toString());
                    // Removing T and Z turns a stamp shaped yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd
                    // HH:mm:ss, the pattern formatDate parses.
                    entry.setPubDate(formatDate(entry.getPubDate().replace("T", " ").replace("Z", "")));
                }

            }


            boolean flag = list != null ? true:false;

            return flag;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses in the default time zone and returns dd-MM-yyyy hh:mm a, a 12-hour clock with an
     * AM/PM marker. If parsing fails, the trace is printed and an empty string is returned.
     */
    private String formatDate(String initialDate){

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date newDate = null;
        try {
            newDate = format1.parse(initialDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        String dateStr = "";
        if(newDate != null){
            dateStr =  sdf.format(newDate);
        }

        return dateStr;
    }

    public DatedListTask(Context context, String status, ResultListener listener) {
        // An empty status gives an empty message; any other status fills the format placeholder of
        // the loading string.
        super(context, status.equals("") ? "" : String.format(context.getResources().getString(R.string.progress_loading_dynnamicstring), status), listener, true);
    }

    public GoogleNewsResponse getList() {
        return list;
    }
}
