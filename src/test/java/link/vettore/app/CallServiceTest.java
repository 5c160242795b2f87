/*
 * Tests CallService through the calls channel: Dart starts it, the foreground notification shows
 * the contact and text, a hang-up from the notification reaches Dart before the service stops
 * itself, and a restart keeps the earlier values. start runs onCreate and onStartCommand on a
 * fresh service controller.
 */
package link.vettore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class CallServiceTest extends AppTestBase {
    ServiceController<CallService> start(Intent intent) {
        return Robolectric.buildService(CallService.class, intent).create().startCommand(0, 1);
    }

    Intent startFromDart(Object video, String contact) {
        dart().invokeNative(CALLS, "startCallService", Map.of("video", video, "contact", contact, "text", "En curso"));
        // invokeNative only asks the application to start the service; the intent it recorded is
        // fed back through start so the test drives onStartCommand itself.
        return shadowOf(app).getNextStartedService();
    }

    Intent hangUpIntent(CallService service) {
        // Looks through the notification's actions for the one whose saved intent carries the
        // hang-up action, and gives null if none does.
        for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
            Intent saved = shadowOf(action.actionIntent).getSavedIntent();
            if ("link.vettore.app.HANG_UP_CALL".equals(saved.getAction())) return saved;
        }
        return null;
    }

    @Test
    public void dartStartsAndStopsTheOngoingCall() {
        CallService service = start(startFromDart(false, "Ana")).get();

        assertEquals(4713, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("vettore_ongoing_call", notification.getChannelId());
        assertEquals(Notification.CallStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Ana", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("En curso", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        dart().invokeNative(CALLS, "stopCallService", null);
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hangUpTellsDartAndStopsThreeSecondsLater() {
        ServiceController<CallService> controller = start(startFromDart(false, "Ana"));
        // The second start command delivers the hang-up intent to the same service instance.
        controller.withIntent(hangUpIntent(controller.get())).startCommand(0, 2);

        assertEquals("hangUpRequested", lastCall(CALLS).method);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // Advancing the main looper three seconds runs the delayed stop posted after the hang-up.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void restartKeepsEarlierValuesAndAnEmptyContactGetsTheFallbackTitle() {
        CallService service = start(startFromDart(true, "")).get();
        // An empty contact is expected to give the app's fallback title rather than an empty one.
        assertEquals("Kestrel", shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A null intent, as after a restart, must leave the static values from the first start in
        // place.
        start(null);
        assertTrue(CallService.isVideoCall);
        assertEquals("En curso", CallService.callText);
    }

    @Test
    public void hangUpWithoutAChannelStopsAtOnce() {
        CallService service = start(new Intent(app, CallService.class).setAction("link.vettore.app.HANG_UP_CALL")).get();
        // With no channel there is nobody to tell, so the service is expected to stop during the
        // same start command.
        assertNull(CallService.flutterChannel);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceTypeFollowsTheGrantedPermissions() {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        Intent video = new Intent(app, CallService.class).putExtra("video", true);
        // The expected service type grows from 128 to 192 once the camera permission is granted as
        // well as audio.
        assertEquals(128, start(video).get().getForegroundServiceType());
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertEquals(192, start(video).get().getForegroundServiceType());
    }
}
