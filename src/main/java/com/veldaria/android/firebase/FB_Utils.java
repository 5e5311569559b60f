/*
 * Builds and posts a high-priority notification on one shared channel. The caller's intent is
 * wrapped in a PendingIntent that opens an activity when the notification is tapped.
 */
package com.veldaria.android.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.veldaria.android.R;

/**
 * Posts a plain notification that opens the given intent when tapped.
 */
public class FB_Utils {

    /**
     * Creating a channel whose id already exists leaves its importance as it was, so changing
     * IMPORTANCE_HIGH below reaches only installs that never had this id.
     */
    private static final String CHANNEL_ID = "mey-channel-02";
    private static final String CHANNEL_NAME = "Mey Messages Channel";

    private Context mContext;

    public FB_Utils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * id identifies the notification, so a later call with the same id replaces it. timeStamp is
     * in unix seconds, as Fnc.time() gives it; an empty or unreadable one shows the current time.
     */
    public void showNotificationMessage(int id, String title, String message, String timeStamp, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service nothing is posted, and the caller is not told.
        if (notificationManager == null)
            return;
        // Channels exist from Android O onward; on older versions the channel id is ignored and
        // setPriority sets the importance instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(CHANNEL_NAME);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The request code is the notification id, so notifications with different ids keep
        // separate intents, while the same id updates the extras of the earlier one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, id, intent, flags);

        // The current time stays as the fallback when parsing fails, a null timeStamp included;
        // "1500" becomes 1500000 ms.
        long when = System.currentTimeMillis();
        try {
            when = Long.parseLong(timeStamp) * 1000L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setWhen(when)
                .setShowWhen(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify(id, builder.build());
    }
}
