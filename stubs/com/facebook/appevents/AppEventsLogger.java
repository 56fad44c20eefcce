// Stands in for com.facebook.appevents.AppEventsLogger of the Facebook SDK: app events are not
// recorded anywhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
