/*
 * Handles the decline button of the incoming-call notification. It stops the ringing and removes
 * notification 4711, the id VettoreMessagingService posts, and then sends "declineRequested" with
 * the call and room ids over CallState.channel. The Flutter call is made directly on the main
 * thread or posted to it from any other thread.
 */
package link.vettore.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import calls.CallNotifier;
import calls.CallState;
import calls.ChannelInvoker;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import threading.MainThreadRunner;

/**
 * Recibe acciones directas desde la notificación (rechazar)
 * y las reenvía al canal Flutter si está disponible.
 */
public final class IncomingCallActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so nothing is stopped or cancelled.
        if (!"link.vettore.app.DECLINE_CALL".equals(intent.getAction())) return;

        // Detenemos el aviso de llamada y quitamos la notificación.
        CallNotifier.INSTANCE.stop(context);
        NotificationManagerCompat.from(context).cancel(4711);

        // Missing extras become empty strings; the notification is still removed, but Flutter is
        // told only when both ids are non-empty and a channel exists.
        String stringExtra = intent.getStringExtra("vettore.callId");
        if (stringExtra == null) stringExtra = "";
        String stringExtra2 = intent.getStringExtra("vettore.roomId");
        if (stringExtra2 == null) stringExtra2 = "";
        if (stringExtra.length() != 0) {
            if (stringExtra2.length() != 0) {
                Map callMap = MapsKt.mapOf(new Pair<>("callId", stringExtra), new Pair<>("roomId", stringExtra2));
                MethodChannel methodChannel = CallState.channel;
                if (methodChannel != null) {
                    ChannelInvoker task = new ChannelInvoker(methodChannel, "declineRequested", callMap, 0);
                    // Already on the main thread the call runs at once; otherwise it is wrapped
                    // and posted to the main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task.invoke();
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new MainThreadRunner(task, 1));
                }
            }
        }
    }
}
