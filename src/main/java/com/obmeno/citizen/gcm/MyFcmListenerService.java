/*
 * Handles Firebase Cloud Messaging messages. It takes the text from the notification payload or
 * the data map, stores the data fields in instance state, updates the ResolvedNotification table
 * from the status code, and posts a notification. showNotification reads the fields that
 * onMessageReceived sets, so it has to run after them. On Android O and later it also registers a
 * high-importance channel before posting, and ties the builder to that channel id.
 */
package com.obmeno.citizen.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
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
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {

    private String issueId = "", type = "";
    private boolean resolved = false, isNotification = false;
    private int statusCode;
    private String notificationId;
    private String content = "";
    private NotificationManager notificationManager;
    /**
     * Assigned only on Android O and later, then passed to createNotificationChannel in the same
     * call of showNotification.
     */
    NotificationChannel channel;
    /**
     * The channel and the builder share this id, so the posted notification lands in the channel
     * registered here.
     */
    String channelId = "311ChannelId"; // The id of the channel.

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification payload body takes priority. The data map's "message" is used only when
        // the body is missing or empty, and the text stays empty when neither is present.
        String message="";
        if(remoteMessage.getNotification()!=null && remoteMessage.getNotification().getBody()!=null)
            message = remoteMessage.getNotification().getBody();

        if(message.isEmpty())
            if(remoteMessage.getData().containsKey("message"))
                message = remoteMessage.getData().get("message");

        // content is read only from the data map and keeps its earlier value when the key is
        // absent.
        if (remoteMessage.getData().containsKey("content"))
            content = remoteMessage.getData().get("content");

        if(remoteMessage.getData().containsKey("issue_id"))
            issueId = remoteMessage.getData().get("issue_id");
        if(remoteMessage.getData().containsKey("notification_id"))
            notificationId = remoteMessage.getData().get("notification_id");
        if(remoteMessage.getData().containsKey("is_notification"))
            isNotification = Boolean.parseBoolean(remoteMessage.getData().get("is_notification"));

        if (remoteMessage.getData().containsKey("type"))
            type = remoteMessage.getData().get("type");

        //for resolved
        if (remoteMessage.getData().containsKey("status_code")) {
            // A non-numeric status_code throws NumberFormatException here, which the SQLException
            // handler does not catch.
            statusCode = Integer.parseInt(remoteMessage.getData().get("status_code"));
            try {
                List<IssueStatus> issueStatusList = UMApp.getInstance().getDbHelper().getAll(IssueStatus.class);
                // The scan stops at the first status whose name contains "resolved", whether or
                // not its code matches. Example: with rows Closed(4) and Resolved(3) and
                // status_code "3", Closed first deletes rows for this notificationId. Resolved
                // then matches, and a row is stored if none remains for the issue.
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
                            // The lookup by issueId decides whether saveOrUpdate runs; a repeat
                            // for an issue already stored is only logged.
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

                    // Reached for each status named closed that comes before the first resolved
                    // one; the delete matches on notificationId and ignores the status code.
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

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent intent;
        // Logged-in users: 103, 104, 105 and 10 open the complaint detail for issueId, 102 opens
        // the general notification view with content and message, and other types open
        // HomeActivity. Signed-out users get StartActivity.
        if (UMApp.getInstance().getPrefs().isLoggedIn()) {
            if (type.equals("103") || type.equals("104") || type.equals("105") || type.equals("10")) {
                intent = new Intent(this, ComplaintDetailActivity.class);
                intent.putExtra("extra.issue.id", issueId);
                if (notificationId != null)
                    intent.putExtra("extra.issue.notification.id", notificationId);
            } else if(type.equals("102")){
                intent = new Intent(this, ViewGeneralNotificationActivity.class);
                intent.putExtra("extra_content", content);
                intent.putExtra("extra_content_title", message);
            }
            else {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("extra.from.notification", true);
                intent.putExtra("extra.notification_type", type);
            }
        } else {
            intent = new Intent(this, StartActivity.class);
            intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            intent.setAction("actionstring" + System.currentTimeMillis());
        }
        // Replaces whatever action was set above, including the signed-out one, with the current
        // time. Intent equality compares the action but not the extras, so each Intent gets its
        // own PendingIntent despite request code 0, and FLAG_UPDATE_CURRENT does not rewrite older
        // notifications' extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence name = getString(R.string.channel_name);// The user-visible name of the channel.

        // NotificationChannel exists only from API 26, so the channel is built and registered only
        // there; older versions use the builder priority instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(channelId, name,importance );
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Priority 1 is the high level, which applies on versions without channels.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setLargeIcon(icon)
                .setContentTitle((CharSequence) (getString(R.string.app_name)+" Notification"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setChannelId(channelId)
                .setPriority(1)
                .setContentText((CharSequence) message);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an id that already exists keeps the importance set when the channel was
            // first created.
            notificationManager.createNotificationChannel(channel);
        }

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
        n.defaults |= Notification.DEFAULT_VIBRATE;

        // IDs are drawn from 0 to 99, so a new notification replaces a shown one only when the
        // numbers collide.
        notificationManager.notify(new Random().nextInt(100) /*ID of notification*/, n);
    }

}
