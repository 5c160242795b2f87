/*
 * Drives VettoreMessagingService under Robolectric with call.wake and call.cancel pushes and a
 * new-token intent, then inspects the notification manager, the started activity, CallState and
 * what Dart received on the calls channel. Each wake test first calls lock(true) or lock(false),
 * because whether a wake push rings depends on that state. Pushes within one test run in order, so
 * a cancel acts on the wake pushed before it.
 */
package link.vettore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import calls.CallState;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseTokenLiveData;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VettoreMessagingServiceTest extends AppTestBase {
    @Test
    public void wakePushRingsPostsTheCallAndTellsDart() {
        lock(true);
        // The call id is padded to show that it is trimmed: the intents, CallState and Dart's
        // arguments all carry c1.
        push("call.wake", " c1 ", "r1");

        assertTrue(ringing());
        // 4711 is the id the call notification is posted under; the cancel test looks it up by the
        // same id.
        Notification notification = shadowOf(notifications()).getNotification(4711);
        assertEquals("vettore_incoming_calls_silent", notification.getChannelId());
        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals("c1", fullScreen.getStringExtra("vettore.callId"));
        assertFalse(fullScreen.getBooleanExtra("vettore.answer", true));
        boolean answer = false;
        boolean decline = false;
        // Answer and decline may sit on different actions, so the flags are OR-ed across all
        // actions and checked together.
        for (Notification.Action action : notification.actions) {
            Intent saved = shadowOf(action.actionIntent).getSavedIntent();
            answer |= saved.getBooleanExtra("vettore.answer", false);
            decline |= "link.vettore.app.DECLINE_CALL".equals(saved.getAction());
        }
        assertTrue(answer && decline);
        NotificationChannel channel = notifications().getNotificationChannel("vettore_incoming_calls_silent");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNull(channel.getSound());
        assertEquals("c1", CallState.pendingCallId);
        assertEquals("incomingCall", lastCall(CALLS).method);
        assertEquals(Map.of("callId", "c1", "roomId", "r1"), lastCall(CALLS).arguments);
    }

    @Test
    public void cancelPushStopsRingingAndRemovesTheCall() {
        lock(true);
        push("call.wake", "c1", "r1");
        // The cancel carries no ids, yet it still stops the ring started by the wake above.
        push("call.cancel", null, null);

        assertFalse(ringing());
        assertNull(shadowOf(notifications()).getNotification(4711));
    }

    @Test
    public void newTokenReachesTheTokenHolder() {
        Robolectric.buildService(VettoreMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1")).create().startCommand(0, 1);
        assertEquals("t-1", FlutterFirebaseTokenLiveData.instance.latestToken);
    }

    @Test
    public void wakePushIsDroppedInTheForegroundOrWithABlankId() {
        // Robolectric's process list has the app in the foreground.
        lock(false);
        push("call.wake", "c1", "r1");
        // Locked this time, so only the blank room id can be the reason the second push is
        // dropped.
        lock(true);
        push("call.wake", "c1", "  ");

        assertFalse(ringing());
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(CallState.pendingCallId);
    }

    @Test
    public void withoutFullScreenTheActivityStartsAndThePreviousChannelGoes() {
        // A channel under the earlier id is made first, so the final assertion shows that the
        // service deletes it.
        notifications().createNotificationChannel(new NotificationChannel("vettore_incoming_calls", "old", 4));
        lock(true);
        push("call.wake", "c1", "r1");

        // Robolectric's NotificationManager does not allow full-screen intents.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("r1", started.getStringExtra("vettore.roomId"));
        assertNull(notifications().getNotificationChannel("vettore_incoming_calls"));
    }
}
