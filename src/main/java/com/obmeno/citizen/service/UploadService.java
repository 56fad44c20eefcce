/*
 * onStartCommand always posts the ongoing notification first, then reads the pending upload count
 * from the app's preferences to decide whether to keep running. The service can't be bound, so its
 * lifetime is driven only by start requests.
 */
package com.obmeno.citizen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.obmeno.citizen.UMApp;
import com.obmeno.sanand.R;

/**
 * Foreground service that stays up while the preferences count pending uploads, with a
 * notification while it runs (required when started through startForegroundService). With no
 * pending upload it stops itself straight away.
 */
public class UploadService extends Service {

    private static final String CHANNEL_ID = "311ChannelId";
    private static final int NOTIFICATION_ID = 311;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android O on; creating one whose id already exists
        // changes nothing, so it is safe to run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Posting the notification before the count check answers a startForegroundService start
        // in time, even when the service stops at once.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build());
        // With nothing pending the notification is removed and only this start request ends;
        // stopSelf(startId) keeps the service running if a newer start came in meanwhile.
        if (UMApp.getInstance().getPrefs().getPendingUploadCount() == 0) {
            stopForeground(true);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, so it keeps
        // returning while uploads are pending.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind to this service.
        return null;
    }
}
