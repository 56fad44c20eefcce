/*
 * Fetches the votes on an issue identified by the query string and keeps the response for
 * getResult. setQuery must be called before execute. The Boolean result is the response's success
 * flag, and any exception, including a null response failing on isSuccess, gives false.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.api.response.VoteListResponse;

public class RecordTask extends TaskCallbacks {

    private VoteListResponse result;
    private String query;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {
        try {

            result = new CitizenApi().getIssueVotes(query);

            return result.isSuccess();
        } catch (ApiException ex) {

            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public RecordTask(Context context, ResultListener listener, String status, boolean showDialog) {
        super(context, status, listener, showDialog);
    }

    public VoteListResponse getResult() {
        return result;
    }

    public void setQuery(String query) {
        this.query = query;
    }

}
