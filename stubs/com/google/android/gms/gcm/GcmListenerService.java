// Stands in for com.google.android.gms.gcm.GcmListenerService of Google Play services gcm. A push
// server stand-in delivers a message by starting the service that the manifest registers for
// com.google.android.c2dm.intent.RECEIVE with the message's extras (the sender under "from"); each
// one reaches onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // onMessageReceived runs on the main thread here, because onStartCommand is called
            // there; Play services calls it on a background thread.
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
