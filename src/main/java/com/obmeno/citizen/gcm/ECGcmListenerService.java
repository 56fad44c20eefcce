/*
 * Receives GCM push messages, copies their fields into instance state, and posts a system
 * notification that opens a screen chosen from that state. onMessageReceived reads the Bundle.
 * When a status code is present, it compares the code with the IssueStatus rows in the local
 * database: it stores a ResolvedNotification for a resolved status and deletes stored rows on
 * statuses named closed. It then calls showNotification, which reads the same fields (type,
 * issueId, notificationId, content) to build the Intent, so they must be set before that call.
 */
package com.obmeno.citizen.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.activity.ComplaintDetailActivity;
import com.obmeno.citizen.activity.HomeActivity;
import com.obmeno.citizen.activity.StartActivity;
import com.obmeno.citizen.activity.ViewGeneralNotificationActivity;
import com.obmeno.citizen.database.DatabaseHelper;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.model.ResolvedNotification;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public class ECGcmListenerService extends GcmListenerService {

    /**
     * These fields carry one message's values into showNotification. A field is only overwritten
     * when its key is present, so otherwise a value from an earlier message handled by the same
     * instance stays in place.
     */
    private String issueId = "", type = "";
    private boolean resolved = false, isNotification = false;
    private int statusCode;
    private String notificationId;
    private String content = "";
    private NotificationManager notificationManager;

    String channelId = "311ChannelId"; // The id of the channel.


    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.log("data "+data);
            // Bundle.getString gives null for a missing key, so an absent "message" or "content"
            // reaches the notification text and the stored row as null.
            String message = data.getString("message");
            content = data.getString("content");

            if(data.containsKey("issue_id"))
                issueId = data.getString("issue_id");
            if(data.containsKey("notification_id"))
                notificationId = data.getString("notification_id");
            if(data.containsKey("is_notification"))
                isNotification = Boolean.parseBoolean(data.getString("is_notification"));

            if (data.containsKey("type"))
                type = data.getString("type");

            //for resolved
            if (data.containsKey("status_code")) {

                    // A non-numeric status_code throws NumberFormatException here, which the
                    // SQLException handler below does not catch.
                    statusCode = Integer.parseInt(data.getString("status_code"));

                try {
                    List<IssueStatus> issueStatusList = UMApp.getInstance().getDbHelper().getAll(IssueStatus.class);
                    // Statuses are scanned in list order, and the scan stops at the first one
                    // whose name contains "resolved", whether or not its code matches. Example:
                    // with rows Open(1) and Resolved(3), status_code "3" reaches Resolved, matches
                    // and stores a row; status_code "5" reaches the same row and ends the scan
                    // without storing anything.
                    for (IssueStatus issueStatus : issueStatusList) {
                        if (issueStatus.getName().toLowerCase().contains("resolved")) {
                            if (issueStatus.getCode() == statusCode) {
                                resolved = true;

                                ResolvedNotification n = new ResolvedNotification();
                                n.setIssueId(issueId);
                                n.setCode(statusCode);
                                n.setMessage(message);
                                n.setNotificationId(notificationId);

                                DatabaseHelper dbh = UMApp.getInstance().getDbHelper();
                                Dao<ResolvedNotification, Integer> dao = dbh.getDao(ResolvedNotification.class);
                                // The lookup by issueId decides whether saveOrUpdate runs, so a
                                // repeat message for an issue that already has a stored row is
                                // only logged.
                                ResolvedNotification resolvedNotification =
                                        dao.queryBuilder().where().eq("issueId", issueId).queryForFirst();
                                if (resolvedNotification == null) {
                                    dbh.saveOrUpdate(ResolvedNotification.class, n);
                                } else {
                                    Logger.log("Already in resolvedNotification Table");
                                }
                            }

                            break;
                        }

                        // Runs for each status named closed that comes before the first resolved
                        // one. It deletes stored rows whose notificationId equals this message's,
                        // without comparing the status code; a failure is printed and the scan
                        // goes on.
                        if(issueStatus.getName().toLowerCase().contains("closed")){
                            try {
                                Dao<ResolvedNotification, Integer> resolvedNotificationDao = UMApp.getInstance().getDbHelper().getDao(ResolvedNotification.class);
                                DeleteBuilder<ResolvedNotification, Integer> deleteBuilder =
                                        resolvedNotificationDao.deleteBuilder();
                                deleteBuilder.where().eq("notificationId", notificationId);
                                deleteBuilder.delete();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        // show the notification to the user
        showNotification(message, statusCode);
    }

    private void showNotification(String message, int statusCode) {

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;
        // Logged-in users go to a screen chosen by type: 103, 104, 105 and 10 open the complaint
        // detail for issueId, 102 opens the general notification view with content and message,
        // and any other value opens HomeActivity with the type as an extra.
        if (UMApp.getInstance().getPrefs().isLoggedIn()) {
            if (type.equals("103") || type.equals("104") || type.equals("105") || type.equals("10")) {

                intent = new Intent(this, ComplaintDetailActivity.class);
                intent.putExtra("extra.issue.id", issueId);
                if (notificationId != null)
                    intent.putExtra("extra.issue.notification.id", notificationId);
            //for general notification list , open general notification view activity
            } else if (type.equals("102")) {
                intent = new Intent(this, ViewGeneralNotificationActivity.class);
                intent.putExtra("extra_content", content);
                intent.putExtra("extra_content_title", message);
            } else {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("extra.from.notification", true);
                intent.putExtra("extra.notification_type", type);
            }
        } else {
            intent = new Intent(this, StartActivity.class);
            // Data and action built from the current time make each StartActivity Intent differ
            // under Intent equality.
            intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            intent.setAction("actionstring" + System.currentTimeMillis());
        }

        // A request code taken from the current time gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not replace the extras of older
        // notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setLargeIcon(icon)
                .setContentTitle((CharSequence) (getString(R.string.app_name) + " Notification"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText((CharSequence) message);

        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setContentIntent(pendingIntent);

        // Falls back to the alarm sound when no default notification sound is set; the last lookup
        // repeats the first query.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (defaultSoundUri == null) {
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (defaultSoundUri == null)
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        Notification n = notificationBuilder.build();
        n.sound = defaultSoundUri;
        // Vibration is added to the defaults after build, next to the sound set directly on the
        // notification object.
        n.defaults |= Notification.DEFAULT_VIBRATE;

        // The ID is a random number from 0 to 99, so a new notification replaces a shown one only
        // when both draw the same number.
        notificationManager.notify(new Random().nextInt(100) /* ID of notification */, n);
    }
}
