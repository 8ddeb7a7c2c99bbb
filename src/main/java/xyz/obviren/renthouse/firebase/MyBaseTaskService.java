/*
 * Shared base for task services: it counts running tasks, stops the service when the count falls
 * to zero or below, and posts progress and completion notifications on one channel. Subclasses
 * call onTaskStarted when work begins and onTaskFinished when it ends, and drive the notifications
 * in between. Progress and completion each use their own fixed notification id, so each new
 * notification of a kind replaces the previous one.
 */
package xyz.obviren.renthouse.firebase;

import app.resources.DrawableIds;
import app.resources.StringResources;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class MyBaseTaskService extends Service {

    /**
     * Only changed inside the synchronized adjustTaskCount, so calls from different threads do not
     * lose updates.
     */
    private int activeTasks = 0;

    protected void showCompletedNotification(String message, Intent intent, boolean success) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras are
        // replaced by each new intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = success ? DrawableIds.ic_menu_gallery_small : DrawableIds.navigation_cancel;

        ensureNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                MyBaseTaskService.this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(getString(StringResources.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID_COMPLETED, builder.build());
    }

    /**
     * Removes only the progress notification; a completion notification stays.
     */
    protected void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID_PROGRESS);
    }

    protected void showProgressNotification(String caption, long completedUnits, long totalUnits) {
        int percentComplete = 0;

        if (totalUnits > 0) {
            // Multiplies before dividing so the long division keeps the percent: 512 of 2048 bytes
            // gives 51200 / 2048 = 25. A total of zero or less leaves 0.
            percentComplete = (int) (100 * completedUnits / totalUnits);
        }

        ensureNotificationChannel();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                MyBaseTaskService.this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(DrawableIds.ic_menu_gallery_small)
                .setContentTitle(getString(StringResources.app_name))
                .setContentText(caption)
                .setProgress(100, percentComplete, false)
                .setOngoing(true)
                .setAutoCancel(false);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID_PROGRESS, builder.build());
    }

    // Stops the service once no task is left running
    private synchronized void adjustTaskCount(int tasksDelta) {
        activeTasks += tasksDelta;

        // Example: two starts and one finish leave 1 and the service keeps running; the second
        // finish reaches 0 and stops it.
        if (activeTasks <= 0) {
            stopSelf();
        }
    }

    private void ensureNotificationChannel() {
        // Channels exist from Android 8.0; creating one whose id already exists does not add a
        // second channel, so this can run before each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(channel);
        }
    }

    public void onTaskStarted() {
        adjustTaskCount(1);
    }

    public void onTaskFinished() {
        adjustTaskCount(-1);
    }

    private static final String NOTIFICATION_CHANNEL_ID = "default";
    private static final int NOTIFICATION_ID_PROGRESS = 0;
    private static final int NOTIFICATION_ID_COMPLETED = 1;

}
