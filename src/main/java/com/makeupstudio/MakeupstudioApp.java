package com.makeupstudio;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.makeupstudio.umakeup.R;

/**
 * Application base of the app; hands out notification builders on the app's own channel.
 */
public class MakeupstudioApp extends Application {

    /**
     * Notifications built here all use this one channel.
     */
    private static final String CHANNEL_ID = "reminder";

    /**
     * From API 26 on, the channel is created first (creating it again is harmless).
     */
    @SuppressLint("NewApi")
    public static Notification.Builder getNotificationBuilder(Context context) {
        // Channels exist only from API 26; below that the plain builder is used, which is why the
        // lint check is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }
}
