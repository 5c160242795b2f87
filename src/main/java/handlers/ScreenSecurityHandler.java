package handlers;

import android.app.Activity;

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
        // 8192 is FLAG_SECURE, as in MainActivity.
        if (Boolean.TRUE.equals(call.arguments)) {
            activity.getWindow().addFlags(8192);
        } else {
            activity.getWindow().clearFlags(8192);
        }
        result.success(null);
    }
}
