/*
 * On each broadcast it receives, posts a notification titled with the app name that plays the
 * default notification sound and, when tapped, opens MainScreen with its declared parent
 * activities beneath it. Nothing is kept between calls; every object is built inside onReceive.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.telvolin.visualscheduleandstorymaker.R;
import com.telvolin.visualscheduleandstorymaker.Screens.MainScreen;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //on receiving the alarm send a notification

        Intent resultIntent = new Intent(context, MainScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Puts MainScreen's declared parent activities under it, so Back from the opened screen
        // goes up through them instead of leaving the app.
        stackBuilder.addParentStack(MainScreen.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent,
        // updating it instead of adding another.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText("New Notification From "+context.getResources().getString(R.string.app_name));
        builder.setTicker("New Alert!");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setSound(soundUri);
        builder.setContentIntent(resultPendingIntent);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each alarm replace a notification that is still showing rather than
        // add a second one.
        notificationManager.notify(0, notification);


    }

}
