/*
 * Applies the incoming call channel's settings in three steps: no sound, no vibration, and full
 * content on the lock screen. Each step only changes the channel object passed in, which the
 * caller still has to register.
 */
package calls;

import android.app.Notification;
import android.app.NotificationChannel;

/** Settings of the incoming call channel: silent, since CallNotifier rings and vibrates itself. */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static void prepareIncomingChannel(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void configureIncomingChannel(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void finishIncomingChannel(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
