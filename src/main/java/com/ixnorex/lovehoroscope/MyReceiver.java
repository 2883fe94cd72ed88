/*
 * Handles the daily alarm broadcast: unless the "notifications" preference is false, it posts one
 * notification that opens ActivityMain.
 */
package com.ixnorex.lovehoroscope;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the daily alarm that ActivityMain.setAlarm sets and posts the horoscope notification,
 * unless the "notifications" preference is off.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The default of true means notifications stay on until the preference screen has stored
        // false.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one again with the same ID does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 together with FLAG_UPDATE_CURRENT makes every alarm reuse one
        // PendingIntent rather than add new ones.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityMain.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed ID 1 makes each day's notification replace the previous one, and auto-cancel
        // removes it once tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
