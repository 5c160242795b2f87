/*
 * Wraps the Activity calls that show a window over the lock screen and wake the screen, and their
 * reverses; setShowWhenLocked and setTurnScreenOn exist from API 27, so callers must check the
 * level first.
 */
package screen;

import android.app.Activity;

/** Showing the call window over the lock screen, from API 27. */
public final class WindowFlags {
    private WindowFlags() {
    }

    public static void showOverLockScreen(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void stopShowingOverLockScreen(Activity activity) {
        activity.setShowWhenLocked(false);
    }

    public static void stopTurningScreenOn(Activity activity) {
        activity.setTurnScreenOn(false);
    }
}
