/*
 * Names the app's notification channels and builds them, for API 26 and up. A caller looks a
 * channel up by id, creates it with the matching new method when the lookup gives null, applies
 * the set-up methods and registers it. The older incoming id has its own pair of methods so it can
 * be found and deleted.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** The notification channels of incoming and ongoing calls, from API 26. */
public final class NotificationHelper {
    private static final String PREVIOUS_INCOMING_CHANNEL = "vettore_incoming_calls";
    /**
     * A channel's sound is fixed once the channel exists, so the silent incoming channel needs an
     * id of its own rather than reusing the older one.
     */
    private static final String INCOMING_CHANNEL = "vettore_incoming_calls_silent";
    private static final String ONGOING_CHANNEL = "vettore_ongoing_call";

    private NotificationHelper() {
    }

    public static NotificationChannel previousIncomingChannel(NotificationManager manager) {
        // getNotificationChannel gives null when no channel has this id, which is how callers tell
        // whether it still exists.
        return manager.getNotificationChannel(PREVIOUS_INCOMING_CHANNEL);
    }

    public static void deletePreviousIncomingChannel(NotificationManager manager) {
        manager.deleteNotificationChannel(PREVIOUS_INCOMING_CHANNEL);
    }

    public static NotificationChannel incomingChannel(NotificationManager manager) {
        return manager.getNotificationChannel(INCOMING_CHANNEL);
    }

    /** High importance, so that the incoming call can show full-screen. */
    public static NotificationChannel newIncomingChannel() {
        return new NotificationChannel(INCOMING_CHANNEL, "Llamadas entrantes", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setUpIncomingChannel(NotificationChannel channel) {
        channel.setDescription("Avisos de llamadas entrantes");
    }

    public static NotificationChannel ongoingChannel(NotificationManager manager) {
        return manager.getNotificationChannel(ONGOING_CHANNEL);
    }

    /** Low importance makes no sound. */
    public static NotificationChannel newOngoingChannel() {
        return new NotificationChannel(ONGOING_CHANNEL, "Llamada en curso", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setUpOngoingChannel(NotificationChannel channel) {
        channel.setDescription("La llamada que está en curso");
    }

    public static void finishOngoingChannelSetup(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** The hang-up action: FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, as beside it in CallService. */
    public static PendingIntent foregroundServiceIntent(Context context, Intent intent) {
        // Request code 3 identifies this PendingIntent; FLAG_UPDATE_CURRENT puts the new intent's
        // extras into an existing one with the same code and intent, so the latest hang-up intent
        // wins.
        return PendingIntent.getForegroundService(context, 3, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
