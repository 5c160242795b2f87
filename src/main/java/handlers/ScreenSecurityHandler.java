/*
 * Lets Dart turn the activity window's FLAG_SECURE on or off with a method call; any other method
 * gets notImplemented.
 */
package handlers;

import android.app.Activity;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Answers "link.vettore.app/screen_security": setSecure adds or clears FLAG_SECURE. */
public final class ScreenSecurityHandler implements MethodChannel.MethodCallHandler {
    private final Activity activity;

    public ScreenSecurityHandler(Activity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"setSecure".equals(call.method)) {
            result.notImplemented();
            return;
        }
        // Only an argument equal to Boolean.TRUE sets the flag; false, null or any other value
        // clears it, and every setSecure gets a success reply.
        if (Boolean.TRUE.equals(call.arguments)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        result.success(null);
    }
}
