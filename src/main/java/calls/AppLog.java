/*
 * Sends each diagnostic message to Android's log at info level under the caller's tag, through one
 * shared instance.
 */
package calls;

import android.util.Log;

/** The app's diagnostic log: each message goes to Android's log under its tag. */
public final class AppLog {
    public static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    public final void log(String tag, String message) {
        Log.i(tag, message);
    }
}
