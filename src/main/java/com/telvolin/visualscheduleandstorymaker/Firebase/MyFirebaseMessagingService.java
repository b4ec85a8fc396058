/*
 * Handles incoming Firebase Cloud Messaging messages by posting a notification that opens
 * SplashScreen when tapped. The body comes from the message's notification payload and is shown as
 * expanding big text. On Android O and later the channel is registered on each message before the
 * builder uses its id. Every message is posted under notification id 1, so a new one replaces the
 * previous one.
 */
package com.telvolin.visualscheduleandstorymaker.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telvolin.visualscheduleandstorymaker.Activity.SplashScreen;
import com.telvolin.visualscheduleandstorymaker.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // getNotification() is null for data-only messages; their notification has no body text.
        String body = remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody();
        Log.d(TAG, "Notification Message Body: " + body);

        Intent intent = new Intent(this, SplashScreen.class);
        // A service has no task of its own, so NEW_TASK is needed; CLEAR_TASK removes the app's
        // existing activities so the tap restarts from SplashScreen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // This id must match the one passed to the builder below; re-creating an existing
            // channel only updates its name and description, leaving the user's settings in place.
            NotificationChannel mChannel = new NotificationChannel("my_channel_id_01", "My Notifications",
                    NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_01");

        // On O and later the channel's importance, lights and vibration govern alerting; the
        // defaults and sound set here take effect on older versions.
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_action_bell)
                .setColor(getResources().getColor(R.color.app_green_color))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification))
                .setTicker("Hearty365")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setContentInfo("Info");

        notificationManager.notify(1, notificationBuilder.build());
    }

}
