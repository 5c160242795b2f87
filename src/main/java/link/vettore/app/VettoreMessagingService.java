/*
 * Receives Firebase data messages and acts on their "kind" field: "call.cancel" stops the ringing
 * and removes the incoming-call notification 4711, and "call.wake" raises an incoming call. A wake
 * is dropped when the device is unlocked and this package has a foreground process. Otherwise,
 * with both trimmed ids non-empty, it starts the ringing, makes sure the incoming channel exists
 * and posts a call-style notification. That notification's full-screen, answer and decline intents
 * lead to MainActivity or IncomingCallActionReceiver, and MainActivity is also launched directly
 * when full-screen intents are not allowed. Last, the call is stored as pending in CallState and a
 * ChannelInvoker is run on the main thread; onNewToken forwards refreshed tokens to the Flutter
 * messaging plugin's token holder.
 */
package link.vettore.app;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import calls.AppLog;
import calls.CallNotifier;
import calls.CallState;
import calls.ChannelInvoker;
import calls.NotificationChannels;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import format.EntryFormatter;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseTokenLiveData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import notifications.NotificationHelper;

import permissions.PermissionUtil;

import threading.MainThreadRunner;

public final class VettoreMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map data = remoteMessage.getData();

        // Kinds other than the two handled here, including a missing one, fall through and nothing
        // happens.
        String str = (String) data.get("kind");
        if ("call.cancel".equals(str)) {
            CallNotifier callNotifier = CallNotifier.INSTANCE;
            Context applicationContext = getApplicationContext();
            callNotifier.stop(applicationContext);
            Context applicationContext2 = getApplicationContext();
            NotificationManagerCompat.from(applicationContext2).cancel(4711);
            return;
        }

        if ("call.wake".equals(str)) {
            Object keyguardService = getSystemService("keyguard");
            KeyguardManager keyguardManager = keyguardService instanceof KeyguardManager ? (KeyguardManager) keyguardService : null;
            // A locked device always proceeds to the notification; the foreground check runs only
            // when it is unlocked.
            boolean locked = keyguardManager != null && keyguardManager.isKeyguardLocked();
            boolean inForeground = false;
            if (!locked) {
                Object activityService = getSystemService("activity");
                ActivityManager activityManager = activityService instanceof ActivityManager ? (ActivityManager) activityService : null;
                if (activityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                    if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                        Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                        while (it.hasNext()) {
                            ActivityManager.RunningAppProcessInfo next = it.next();
                            // Only a foreground process of this package counts. A null or empty
                            // process list counts as not in the foreground.
                            if (next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    && getPackageName().equals(next.processName)) {
                                inForeground = true;
                                break;
                            }
                        }
                    }
                }
                // Con la app en primer plano y sin bloqueo no se muestra el aviso
                if (inForeground) return;
            }

            String stringExtra = (String) data.get("callId");
            if (stringExtra == null) {
                stringExtra = "";
            }
            // Ids are trimmed, so a whitespace-only value such as "  " becomes "" and the message
            // is dropped before any ringing starts.
            String callId = StringsKt.trim((CharSequence) stringExtra).toString();
            String stringExtra2 = (String) data.get("roomId");
            if (stringExtra2 == null) {
                stringExtra2 = "";
            }
            String roomId = StringsKt.trim((CharSequence) stringExtra2).toString();
            if (callId.length() == 0) return;
            if (roomId.length() == 0) return;

            CallNotifier callNotifier = CallNotifier.INSTANCE;
            Context applicationContext = getApplicationContext();
            // Ringing starts before the channel and notification are prepared.
            callNotifier.start(applicationContext);
            Context context = getApplicationContext();
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    // Any channel found by previousIncomingChannel is deleted, and the incoming
                    // channel is built only when absent, because createNotificationChannel on an
                    // existing id does not change most of its settings.
                    if (NotificationHelper.previousIncomingChannel(notificationManager) != null) {
                        NotificationHelper.deletePreviousIncomingChannel(notificationManager);
                    }
                    if (NotificationHelper.incomingChannel(notificationManager) == null) {
                        NotificationChannel channel = NotificationHelper.newIncomingChannel();
                        NotificationHelper.setUpIncomingChannel(channel);
                        NotificationChannels.prepareIncomingChannel(channel);
                        NotificationChannels.configureIncomingChannel(channel);
                        NotificationChannels.finishIncomingChannel(channel);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            }

            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP
            Intent action = new Intent(context, (Class<?>) MainActivity.class);
            action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            action.putExtra("vettore.callId", callId);
            action.putExtra("vettore.roomId", roomId);
            action.putExtra("vettore.answer", false);
            // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
            PendingIntent activity = PendingIntent.getActivity(context, 0, action,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent action2 = new Intent(context, (Class<?>) MainActivity.class);
            action2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            action2.putExtra("vettore.callId", callId);
            action2.putExtra("vettore.roomId", roomId);
            action2.putExtra("vettore.answer", true);
            // This intent differs from the one above only in extras, which PendingIntent matching
            // ignores. The distinct request codes 4 and 0 therefore keep two PendingIntents; with
            // the same code, FLAG_UPDATE_CURRENT would turn the tap intent into an answer.
            PendingIntent activity2 = PendingIntent.getActivity(context, 4, action2,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The action set here is the only one IncomingCallActionReceiver acts on.
            Intent action3 = new Intent(context, (Class<?>) IncomingCallActionReceiver.class);
            action3.setAction("link.vettore.app.DECLINE_CALL");
            action3.putExtra("vettore.callId", callId);
            action3.putExtra("vettore.roomId", roomId);
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 1, action3,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The payload carries no caller name, so the call style shows a fixed label.
            Person person = new Person.Builder().setName("Llamada entrante").setImportant(true).build();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "vettore_incoming_calls_silent");
            builder.setSmallIcon(android.R.drawable.sym_call_incoming);
            builder.setCategory("call");
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            // After 45000 ms, that is 45 s, the system removes an unanswered notification.
            builder.setTimeoutAfter(45000L);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setFullScreenIntent(activity, true);
            builder.setContentIntent(activity);
            // CallStyle.forIncomingCall needs a non-null decline intent, so a null one fails here
            // with this message.
            Objects.requireNonNull(broadcast, "declineIntent is required");
            builder.setStyle(NotificationCompat.CallStyle.forIncomingCall(person, broadcast, activity2));
            try {
                // A failed post is only logged, so the fallback launch and the pending-call
                // handoff below still run.
                NotificationManagerCompat.from(context).notify(4711, builder.build());
            } catch (Throwable error) {
                AppLog.INSTANCE.log("KestrelIncomingCall", "NO se pudo publicar la notificacion: " + error);
            }
            // When full-screen intents are not permitted, the call screen is started directly; the
            // system can refuse a start from the background, which is caught and logged.
            if (!PermissionUtil.canShowFullScreen(context)) {
                try {
                    Intent launchIntent = new Intent(context, (Class<?>) MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.putExtra("vettore.callId", callId);
                    launchIntent.putExtra("vettore.roomId", roomId);
                    launchIntent.putExtra("vettore.answer", false);
                    context.startActivity(launchIntent);
                } catch (Throwable error) {
                    AppLog.INSTANCE.log("KestrelIncomingCall", "NO se pudo abrir la pantalla de llamada (bloqueado por el sistema): " + error);
                }
            }
            try {
                // Diagnostic entries are joined with spaces, with no prefix, suffix or limit (-1),
                // and each entry is formatted by EntryFormatter.
                String explanation = CollectionsKt.joinToString(PermissionUtil.diagnostics(context).entrySet(), " ", "", "", -1, "...", new EntryFormatter(19));
                AppLog.INSTANCE.log("KestrelIncomingCall", "entrante: " + explanation);
            } catch (Throwable diag) {
                Log.w("KestrelIncomingCall", "No se pudo registrar el diagnostico", diag);
            }
            Context applicationContext2 = getApplicationContext();
            // The pending call is always recorded as not answered; answering happens later through
            // the answer intent handled by MainActivity.
            CallState.pendingCallId = callId;
            CallState.pendingRoomId = roomId;
            CallState.pendingAnswer = false;
            // The handoff carries the application context and both ids, and it runs inline on the
            // main thread or is posted to the main looper.
            ChannelInvoker invokeCallback = new ChannelInvoker(applicationContext2, callId, roomId, 1);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invokeCallback.invoke();
            } else {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler = new Handler(mainLooper);
                handler.post(new MainThreadRunner(invokeCallback, 1));
            }
        }
    }

    @Override
    public final void onNewToken(String token) {
        // A shared token holder is created on first use; every new token is then handed to it.
        if (FlutterFirebaseTokenLiveData.instance == null) {
            FlutterFirebaseTokenLiveData.instance = new FlutterFirebaseTokenLiveData();
        }
        FlutterFirebaseTokenLiveData.instance.postToken(token);
    }
}
