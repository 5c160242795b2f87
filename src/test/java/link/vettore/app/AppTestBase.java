/*
 * Base for the Robolectric tests: it clears the app's static call state before each test and
 * offers helpers that lock the device, read what Dart received, send a push and launch
 * MainActivity. The engine is made lazily through obtainEngine, so dart() and lastCall() work even
 * in tests that never launch the activity.
 */
package link.vettore.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;

import calls.CallNotifier;
import calls.CallState;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Android state is new in each test; the app's static state is reset here. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String CALLS = "link.vettore.app/calls";
    Application app;

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        // Stopping first matters: CallNotifier is a singleton whose ringing flag outlives a test,
        // and a flag left true would make the next test's start do nothing.
        CallNotifier.INSTANCE.stop(app);
        // Static fields outlive Robolectric's per-test application, so each is set back to its
        // starting value here.
        CallState.engine = null;
        CallState.channel = null;
        CallState.activityRef = null;
        CallState.activityAttached = false;
        CallState.pendingCallId = null;
        CallState.pendingRoomId = null;
        CallState.pendingAnswer = false;
        CallService.flutterChannel = null;
        CallService.contactName = "";
        CallService.callText = "";
        CallService.isVideoCall = false;
    }

    DartExecutor dart() {
        return CallState.INSTANCE.obtainEngine(app).getDartExecutor();
    }

    MethodCall lastCall(String channel) {
        List<MethodCall> calls = dart().received(channel);
        // The most recent call, or null when Dart has received nothing on that channel.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    void lock(boolean locked) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
    }

    boolean ringing() {
        // Ringing is judged by the vibrator, since CallNotifier's vibration repeats until it is
        // cancelled.
        return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    static Intent callIntent(String callId, String roomId, boolean answer) {
        return new Intent(Intent.ACTION_MAIN).putExtra("vettore.callId", callId)
                .putExtra("vettore.roomId", roomId).putExtra("vettore.answer", answer);
    }

    void push(String kind, String callId, String roomId) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("kind", kind)
                .putExtra("callId", callId).putExtra("roomId", roomId);
        // Runs the messaging service's start command with a message intent that carries the push
        // kind and both ids.
        Robolectric.buildService(VettoreMessagingService.class, intent).create().startCommand(0, 1);
    }

    ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
