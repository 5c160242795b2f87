/*
 * Plays the default ringtone and a repeating vibration for an incoming call, through one shared
 * instance whose start and stop are synchronized so they never interleave. The ringing flag makes
 * both idempotent: a second start while ringing does nothing, and a stop before any start does
 * nothing, so callers may call either more than once.
 */
package calls;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Rings for an incoming call. The incoming channel is silent, so the app plays the default
 * ringtone in a loop and vibrates in a repeating pattern itself until stop is called.
 */
public final class CallNotifier {
    public static final CallNotifier INSTANCE = new CallNotifier();
    // Vibrate one second, pause one second, repeating from index 0.
    private static final long[] PATTERN = {0L, 1000L, 1000L};

    private Ringtone ringtone;
    private Vibrator vibrator;
    /**
     * True between a start and the next stop; it keeps a second ringtone or vibration from
     * starting over the first.
     */
    private boolean ringing;

    private CallNotifier() {
    }

    public final synchronized void start(Context context) {
        if (ringing) return;
        ringing = true;
        // getRingtone gives null when no default ringtone can be resolved; then only the vibration
        // runs.
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            // Looping exists from API 28; below it the tone plays once while the vibration keeps
            // repeating.
            if (Build.VERSION.SDK_INT >= 28) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0));
            } else {
                vibrator.vibrate(PATTERN, 0);
            }
        }
    }

    public final synchronized void stop(Context context) {
        if (!ringing) return;
        ringing = false;
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
