/*
 * Runs as a started foreground service whose only job is to show an ongoing low-importance
 * notification; onBind returns null, so it cannot be bound. Each start command creates the
 * notification channel if it is missing, builds the notification with the caller's text or a
 * default, and moves the service to the foreground, with the location type where the platform
 * supports it.
 */
package link.vettore.locationservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that keeps the app's location stream alive while the app is in the
 * background. It reads no locations itself; it holds an ongoing notification with the
 * "notificationText" extra as its text.
 */
public final class LocationStreamService extends Service {
    private static final String CHANNEL = "vettore_location_service";
    /**
     * Differs from 4711 and 4713, the ids the tests expect for the call notifications.
     */
    private static final int NOTIFICATION_ID = 4714;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent != null ? intent.getStringExtra("notificationText") : null;
        if (text == null) {
            text = "Compartiendo la ubicación";
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(CHANNEL) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Ubicación", NotificationManager.IMPORTANCE_LOW));
            }
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentText(text)
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Not sticky: after the process is killed the service stays stopped until someone starts
        // it again.
        return START_NOT_STICKY;
    }
}
