// Stands in for com.google.firebase.messaging.RemoteMessage of Firebase messaging: a push message
// read from the extras it was delivered with, as Firebase does: keys starting "gcm.notification."
// make up its notification, the other string extras its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from")) {
                data.put(key, (String) value);
            }
        }
        // Only the body is kept; Firebase's Notification also carries the title, which getTitle
        // returns.
        notification = bundle.containsKey("gcm.notification.body") || bundle.containsKey("gcm.notification.title")
                ? new Notification(bundle.getString("gcm.notification.body")) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
