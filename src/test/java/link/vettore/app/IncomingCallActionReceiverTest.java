/*
 * Tests the decline path twice: from the notification posted for a wake push, and straight into
 * the receiver with a blank call id.
 */
package link.vettore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import calls.CallNotifier;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class IncomingCallActionReceiverTest extends AppTestBase {
    @Test
    public void declineFromTheNotificationStopsRingingAndTellsDart() throws Exception {
        lock(true);
        push("call.wake", "c1", "r1");
        for (Notification.Action action : shadowOf(notifications()).getNotification(4711).actions) {
            // Only broadcast actions are sent, which picks the decline action and skips any that
            // open an activity.
            if (shadowOf(action.actionIntent).isBroadcast()) action.actionIntent.send();
        }
        // Lets the main looper run what the receiver posted before the assertions look.
        ShadowLooper.idleMainLooper();

        assertFalse(ringing());
        assertNull(shadowOf(notifications()).getNotification(4711));
        assertEquals("declineRequested", lastCall(CALLS).method);
        assertEquals(Map.of("callId", "c1", "roomId", "r1"), lastCall(CALLS).arguments);
    }

    @Test
    public void declineWithABlankIdOnlyStopsRinging() {
        CallNotifier.INSTANCE.start(app);
        new IncomingCallActionReceiver().onReceive(app, new Intent("link.vettore.app.DECLINE_CALL")
                .putExtra("vettore.callId", "").putExtra("vettore.roomId", "r1"));

        assertFalse(ringing());
        // A blank call id still stops ringing, but nothing is sent to Dart.
        assertTrue(dart().received(CALLS).isEmpty());
    }
}
