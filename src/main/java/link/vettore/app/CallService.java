/*
 * Runs the ongoing-call foreground service: each start command merges the intent's extras with the
 * values kept in the static fields, posts a call-style ongoing notification and promotes the
 * service to the foreground. The notification's tap reopens MainActivity, and its hang-up button
 * targets this same service with the HANG_UP_CALL action. That action is checked only after the
 * foreground step, so a hang-up start also reposts the notification before the request is
 * forwarded to Flutter through flutterChannel. When the channel is missing, the service simply
 * stops itself.
 */
package link.vettore.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;

import notifications.NotificationHelper;

import tasks.ScheduledAction;

public final class CallService extends Service {
    /**
     * Set from outside this class; when null, a hang-up cannot reach Flutter and the service stops
     * itself instead.
     */
    public static MethodChannel flutterChannel;
    /**
     * These three statics keep the last call's values, so a start with no intent or without an
     * extra reuses them rather than blanking the notification.
     */
    public static boolean isVideoCall;
    public static String contactName = "";
    public static String callText = "";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an absent extra falls back to the stored value; for example, a hang-up
        // intent carries no extras and so keeps the current contact and text.
        boolean isVideo = intent != null ? intent.getBooleanExtra("video", isVideoCall) : isVideoCall;
        String stringExtra = intent != null ? intent.getStringExtra("contact") : null;
        if (stringExtra == null) {
            stringExtra = contactName;
        }
        String stringExtra2 = intent != null ? intent.getStringExtra("text") : null;
        if (stringExtra2 == null) {
            stringExtra2 = callText;
        }
        isVideoCall = isVideo;
        contactName = stringExtra;
        callText = stringExtra2;

        // Notification channels exist only from API 26, and the channel is created just once, when
        // the lookup finds none.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null && NotificationHelper.ongoingChannel(notificationManager) == null) {
                NotificationChannel channel = NotificationHelper.newOngoingChannel();
                NotificationHelper.setUpOngoingChannel(channel);
                NotificationHelper.finishOngoingChannelSetup(channel);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
        Intent launchIntent = new Intent(this, (Class<?>) MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
        PendingIntent activity = PendingIntent.getActivity(this, 2, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent action = new Intent(this, (Class<?>) CallService.class).setAction("link.vettore.app.HANG_UP_CALL");
        PendingIntent hangUpIntent;
        if (Build.VERSION.SDK_INT >= 26) {
            hangUpIntent = NotificationHelper.foregroundServiceIntent(this, action);
        } else {
            hangUpIntent = PendingIntent.getService(this, 3, action,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // An empty contact name falls back to the fixed title "Kestrel" for the caller shown in
        // the call style.
        if (stringExtra.length() == 0) {
            stringExtra = "Kestrel";
        }
        String title = stringExtra;

        Person person = new Person.Builder().setName(title).setImportant(false).build();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "vettore_ongoing_call");
        builder.setSmallIcon(android.R.drawable.sym_call_outgoing);
        builder.setCategory("call");
        builder.setContentText(stringExtra2);
        builder.setOngoing(true);
        builder.setContentIntent(activity);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setStyle(NotificationCompat.CallStyle.forOngoingCall(person, hangUpIntent));
        Notification notification = builder.build();

        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // 128 = micrófono, 64 = cámara
                int serviceType = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0 ? 128 : 0;
                if (isVideo && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
                    serviceType |= 64;
                }
                ServiceCompat.startForeground(this, 4713, notification, serviceType);
            } else {
                startForeground(4713, notification);
            }
        } catch (Throwable error) {
            // A failed foreground start is logged and the service asks to stop, but execution
            // continues to the action check below.
            Log.w("KestrelCallService", "No se pudo levantar el servicio de llamada", error);
            stopSelf();
        }

        String receivedAction = intent != null ? intent.getAction() : null;
        if ("link.vettore.app.HANG_UP_CALL".equals(receivedAction)) {
            MethodChannel methodChannel = flutterChannel;
            if (methodChannel == null) {
                stopSelf();
            } else {
                methodChannel.invokeMethod("hangUpRequested", null, null);
                // After asking Flutter to hang up, a delayed action is posted to the main looper
                // 3000 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new ScheduledAction(this, 20), 3000L);
            }
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }
}
