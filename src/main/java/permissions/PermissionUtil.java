/*
 * Answers whether an incoming call can take over the screen, and gathers the related device state
 * into one map for diagnostics.
 */
package permissions;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.LinkedHashMap;
import java.util.Map;

/** What decides whether an incoming call can show. */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** Whether the app may use full-screen intents: asked from API 34, always allowed below. */
    public static boolean canShowFullScreen(Context context) {
        if (Build.VERSION.SDK_INT < 34) return true;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A missing NotificationManager counts as not allowed.
        return manager != null && manager.canUseFullScreenIntent();
    }

    public static Map<String, Object> diagnostics(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // LinkedHashMap keeps insertion order, so the keys always come out as
        // notificationsEnabled, fullScreenAllowed, locked, sdk.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("notificationsEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled());
        map.put("fullScreenAllowed", canShowFullScreen(context));
        // A missing KeyguardManager is reported as unlocked.
        map.put("locked", keyguardManager != null && keyguardManager.isKeyguardLocked());
        map.put("sdk", Build.VERSION.SDK_INT);
        return map;
    }
}
