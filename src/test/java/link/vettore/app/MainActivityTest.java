/*
 * Tests MainActivity's side of the call flow: attaching to the shared state, secure mode from
 * saved preferences and from Dart, opening the call window over the lock screen for a call intent,
 * answering, and releasing the window after unlock, on endCallWindow, or for an intent without
 * ids.
 */
package link.vettore.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import calls.CallNotifier;
import calls.CallState;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {
    static final String SECURE = "link.vettore.app/screen_security";

    boolean secure(MainActivity activity) {
        // Reads bit 8192 of the window's flags, the bit these tests expect setSecure to control.
        return (activity.getWindow().getAttributes().flags & 8192) != 0;
    }

    @Test
    public void launchAttachesAndAppliesTheSavedSecureMode() {
        // The secure setting is written before launch, with commit so it is stored at once, under
        // the file and key the launched activity is expected to read.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("flutter.screen.secure.v1", true).commit();
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));

        assertSame(controller.get(), CallState.activityRef.get());
        assertEquals("activityAttached", lastCall(CALLS).method);
        assertTrue(secure(controller.get()));
        // Destroying the activity is expected to clear both the attached flag and the weak
        // reference.
        controller.destroy();
        assertFalse(CallState.activityAttached);
        assertNull(CallState.activityRef);
    }

    @Test
    public void dartSetsAndClearsSecureMode() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        dart().invokeNative(SECURE, "setSecure", true);
        assertTrue(secure(activity));
        DartExecutor.Reply reply = dart().invokeNative(SECURE, "setSecure", false);
        assertFalse(secure(activity));
        assertFalse(reply.notImplemented);
        assertTrue(dart().invokeNative(SECURE, "other", null).notImplemented);
    }

    @Test
    public void callIntentOverTheLockScreenOpensTheCallWindow() {
        lock(true);
        // Locking first makes the call intent arrive over the keyguard, so the window should show
        // when locked and turn the screen on.
        ShadowActivity activity = shadowOf(launch(callIntent("c1", "r1", false)).get());

        assertTrue(activity.getShowWhenLocked() && activity.getTurnScreenOn());
        assertEquals("callWindow", lastCall(CALLS).method);
        assertEquals(Map.of("overKeyguard", true), lastCall(CALLS).arguments);
        // getPendingCall returns the intent's ids and answer flag as a map.
        assertEquals(Map.of("callId", "c1", "roomId", "r1", "answer", false),
                dart().invokeNative(CALLS, "getPendingCall", null).value);
    }

    @Test
    public void answerStopsRingingAndTellsDart() {
        // Ringing is started here so the test can see that an answer intent stops it.
        CallNotifier.INSTANCE.start(app);
        launch(callIntent("c1", "r1", true));

        assertFalse(ringing());
        assertEquals("answerRequested", lastCall(CALLS).method);
        assertEquals(Map.of("callId", "c1", "roomId", "r1"), lastCall(CALLS).arguments);
    }

    @Test
    public void resumeAfterUnlockReleasesTheCallWindow() {
        lock(true);
        ActivityController<MainActivity> controller = launch(callIntent("c1", "r1", false));
        lock(false);
        // Pausing and resuming after unlock is what should make the activity leave the lock screen
        // and tell Dart overKeyguard false.
        controller.pause().resume();

        assertFalse(controller.get().overKeyguard);
        assertEquals(Map.of("overKeyguard", false), lastCall(CALLS).arguments);
    }

    @Test
    public void endCallWindowWhileLockedSendsTheTaskBack() {
        lock(true);
        MainActivity activity = launch(callIntent("c1", "r1", false)).get();
        // returnToLockScreen true is expected to drop show-when-locked and move the task to the
        // back.
        dart().invokeNative(CALLS, "endCallWindow", Map.of("returnToLockScreen", true));

        assertFalse(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(Map.of("overKeyguard", false), lastCall(CALLS).arguments);
    }

    @Test
    public void pendingCallIsNullWithoutACallAndAnIntentWithoutIdsEndsTheWindow() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(dart().invokeNative(CALLS, "getPendingCall", null).value);
        lock(true);
        controller.newIntent(callIntent("c1", "r1", false));
        // An empty room id counts as no ids, which ends the call window opened by the intent
        // before it.
        controller.newIntent(callIntent("c1", "", false));

        assertFalse(shadowOf(controller.get()).getShowWhenLocked());
        assertFalse(controller.get().overKeyguard);
        assertTrue(dart().invokeNative(CALLS, "unknown", null).notImplemented);
    }
}
