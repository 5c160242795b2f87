/*
 * Holds the process-wide call state in static fields and owns the single Flutter engine with its
 * calls method channel. obtainEngine must run before anything touches the channel or the stored
 * application context: it creates both once, hands the channel to CallService and makes this
 * object the channel's handler. Dart then uses onMethodCall to read the pending call, end the call
 * window on the attached activity, or start and stop CallService.
 */
package calls;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import link.vettore.app.CallService;
import link.vettore.app.MainActivity;

/**
 * State shared by the activity, the services and the receiver: the one Flutter engine, the calls
 * channel "link.vettore.app/calls" on it, the attached activity and the pending call.
 */
public final class CallState implements MethodChannel.MethodCallHandler {
    public static final CallState INSTANCE = new CallState();

    public static FlutterEngine engine;
    public static MethodChannel channel;
    /**
     * Weak, so this state does not keep a destroyed activity alive; get() gives null once the
     * activity has been collected.
     */
    public static WeakReference<MainActivity> activityRef;
    public static boolean activityAttached;
    /**
     * Null means there is no pending call; getPendingCall then answers null instead of a map.
     */
    public static String pendingCallId;
    public static String pendingRoomId;
    public static boolean pendingAnswer;

    private static Context appContext;

    private CallState() {
    }

    /** The app's engine, made on first use with the application context and reused after. */
    public final synchronized FlutterEngine obtainEngine(Context context) {
        if (engine == null) {
            // The application context is kept rather than the caller's, so an activity or service
            // passed in here is never retained.
            appContext = context.getApplicationContext();
            engine = new FlutterEngine(appContext);
            channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "link.vettore.app/calls");
            CallService.flutterChannel = channel;
            channel.setMethodCallHandler(this);
        }
        return engine;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPendingCall":
                result.success(pendingCallId == null ? null : MapsKt.mapOf(new Pair<>("callId", pendingCallId),
                        new Pair<>("roomId", pendingRoomId), new Pair<>("answer", pendingAnswer)));
                break;
            case "endCallWindow":
                // If the activity is gone the request is dropped, but Dart still gets a success
                // reply.
                MainActivity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null) {
                    activity.endCallWindow(Boolean.TRUE.equals(call.argument("returnToLockScreen")));
                }
                result.success(null);
                break;
            case "startCallService":
                Intent intent = new Intent(appContext, CallService.class);
                // Boolean.TRUE.equals turns a missing or non-boolean argument into false instead
                // of throwing.
                intent.putExtra("video", Boolean.TRUE.equals(call.argument("video")));
                intent.putExtra("contact", (String) call.argument("contact"));
                intent.putExtra("text", (String) call.argument("text"));
                ContextCompat.startForegroundService(appContext, intent);
                result.success(null);
                break;
            case "stopCallService":
                appContext.stopService(new Intent(appContext, CallService.class));
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
