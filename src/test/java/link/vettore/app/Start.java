/*
 * Runs outside the test suite as a program: main runs this class's single test through JUnit and
 * exits with 0 on success and 1 otherwise. The test launches MainActivity with the package's
 * launcher intent and prints each call the engine's Dart side received on the calls channel.
 */
package link.vettore.app;

import android.content.Intent;

import calls.CallState;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric launches MainActivity from the launcher intent, as Android does, and this
 * prints what Dart receives on the calls channel. Run by the README's start command, not by the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        System.out.println("launched " + launcher + " -> " + activity.getLocalClassName());
        // CallState.engine is read directly rather than through obtainEngine, so it must already
        // exist after setup or this line throws.
        for (MethodCall call : CallState.engine.getDartExecutor().received("link.vettore.app/calls")) {
            System.out.println("Dart received on link.vettore.app/calls: " + call);
        }
    }
}
