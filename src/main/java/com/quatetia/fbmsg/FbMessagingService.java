/*
 * Turns incoming Firebase Cloud Messaging messages into local system notifications.
 * onMessageReceived logs the sender and any data payload, and only when the message carries a
 * notification part does it pass that part's title and body to sendNotification. sendNotification
 * builds a notification that reopens this app's launch activity when tapped. Its channel id is the
 * app-name string, and on Android O and later that channel is created just before each post. Token
 * refreshes are received but ignored.
 */
package com.quatetia.fbmsg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.sdk.DebugLog;
import app.sdk.ResourceUtil;

public class FbMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.log("Firebase: From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0){
            DebugLog.log("Firebase: Message data payload: " + remoteMessage.getData());
        }
        // Data-only messages stop after logging, so nothing is shown for them.
        if (remoteMessage.getNotification() != null){
            DebugLog.log("Firebase: Message Notification Body: " + remoteMessage.getNotification().getBody());
            try {
                sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String s) {
    }

    private void sendNotification(String title, String message) throws PackageManager.NameNotFoundException {

        // Any exception raised while building or posting, such as a null launch intent or no
        // meta-data bundle, is printed and the message produces no notification.
        try {
            // Tapping relaunches this app's own launcher activity; CLEAR_TOP closes any activities
            // above an existing instance of it in the task.
            Intent newIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // Android M and later get FLAG_IMMUTABLE so the wrapped intent cannot be altered; with
            // request code 0 and ONE_SHOT, the pending intent can be used only once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        newIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        newIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            String channelId = getString(ResourceUtil.getStringId(this, "app_name"));
            ApplicationInfo ai = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // The icon is read from the manifest meta-data key that Firebase uses for its default
            // notification icon. A value of -1 means the key is absent, and a drawable looked up
            // by name is used instead.
            int myIcon = bundle.getInt("com.google.firebase.messaging.default_notification_icon", -1);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            if (myIcon == -1) {
                DebugLog.log("推送通知ICON未配置");
                notificationBuilder.setSmallIcon(ResourceUtil.getDrawableId(this, "quatetia_push_icon"));
            } else {
                notificationBuilder.setSmallIcon(myIcon);
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels are required from Android O on, and creating a channel whose id already
            // exists does not add a second one, so repeating this for each message still leaves a
            // single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Because the id is always 0, each new notification replaces the previous one instead
            // of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
