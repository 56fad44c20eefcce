// Stands in for com.facebook.GraphRequest of the Facebook SDK. A "me" request answers on the main
// thread with the profile of the access token's account (id, name, first and last name, email; the
// id is the email), or, with no token, no object and an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The parameters, such as a fields list, are kept but never read: executeAsync always answers
     * the same five fields, whereas the SDK returns only the fields asked for.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(accessToken != null ? null
                : new FacebookRequestError("An active access token must be used to query information about the current user."));
        final JSONObject profile = accessToken == null ? null : new JSONObject();
        if (profile != null) {
            int space = accessToken.name.indexOf(' ') < 0 ? accessToken.name.length() : accessToken.name.indexOf(' ');
            try {
                profile.put("id", accessToken.email).put("name", accessToken.name).put("email", accessToken.email)
                        .put("first_name", accessToken.name.substring(0, space)).put("last_name", accessToken.name.substring(space).trim());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(profile, response);
                }
            }
        });
    }
}
