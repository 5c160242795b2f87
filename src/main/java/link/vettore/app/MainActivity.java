/*
 * Hosts the Flutter UI and owns the call window. configureFlutterEngine registers the activity in
 * CallState through a weak reference, notifies Flutter with "activityAttached", applies
 * FLAG_SECURE from the saved preference, installs the screen-security channel and processes the
 * launch intent. handleIntent, reached again through onNewIntent, reads the call and room ids
 * placed by the incoming-call intents: with both present it shows the window over the lock screen,
 * records that state and reports it via "callWindow"; an answer intent also stops the ringing and
 * sends "answerRequested". overKeyguard ties the methods together: onResume clears it once the
 * device is unlocked, and endCallWindow resets it and may send the task back behind the lock
 * screen.
 */
package link.vettore.app;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import calls.AppLog;
import calls.CallNotifier;
import calls.CallState;
import calls.ChannelInvoker;

import handlers.ScreenSecurityHandler;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import screen.WindowFlags;

import threading.MainThreadRunner;

public final class MainActivity extends FlutterFragmentActivity {
    public static final int FLAG_NONE = 0;
    /**
     * True while the call window was opened over a locked keyguard; it is reported to Flutter as
     * the overKeyguard argument of "callWindow".
     */
    public boolean overKeyguard;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterFragment flutterFragment = this.flutterFragment;
        if (flutterFragment == null) {
            flutterFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        // Plugins are registered only when the fragment's engine is not host-provided, which
        // covers the engine from provideFlutterEngine.
        if (flutterFragment == null || !flutterFragment.delegate.isFlutterEngineFromHost) {
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }

        // The weak reference lets CallState reach this activity without keeping it alive after
        // destruction.
        WeakReference<MainActivity> weakReference = new WeakReference<>(this);
        CallState.activityRef = weakReference;
        CallState.activityAttached = true;
        Map noArguments = MapsKt.emptyMap();
        MethodChannel methodChannel = CallState.channel;
        if (methodChannel != null) {
            ChannelInvoker task = new ChannelInvoker(methodChannel, "activityAttached", noArguments, 0);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.invoke();
            } else {
                new Handler(Looper.getMainLooper()).post(new MainThreadRunner(task, 1));
            }
        }

        // FLAG_SECURE según la preferencia guardada
        SharedPreferences pref = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        boolean secure = pref.getBoolean("flutter.screen.secure.v1", false);
        if (secure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "link.vettore.app/screen_security")
                .setMethodCallHandler(new ScreenSecurityHandler(this, 13));
        // The launch intent is handled only after the channels are set up, so a call intent that
        // started the activity can reach Flutter.
        handleIntent(getIntent());
    }

    @Override
    public final FlutterEngine provideFlutterEngine(Context context) {
        return CallState.INSTANCE.obtainEngine(context);
    }

    @Override
    public final void onDestroy() {
        // The shared reference is cleared only when it still points at this instance, so an older
        // activity being destroyed does not unregister a newer one.
        Reference reference = CallState.activityRef;
        if ((reference != null ? (MainActivity) reference.get() : null) == this) {
            CallState.activityRef = null;
            CallState.activityAttached = false;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        releaseKeyguardOverride();
    }

    public final void handleIntent(Intent intent) {
        String str = null;
        String stringExtra = intent != null ? intent.getStringExtra("vettore.callId") : null;
        if (intent != null) {
            str = intent.getStringExtra("vettore.roomId");
        }
        // A call needs both ids non-empty; any other intent closes the call window without
        // returning to the lock screen.
        boolean hasCall = stringExtra != null && stringExtra.length() != 0 && str != null && str.length() != 0;

        if (hasCall) {
            KeyguardManager keyguardManager = getKeyguardManager();
            // overKeyguard is only ever set here, and only when the device is locked at the time;
            // an unlocked device leaves the earlier value in place.
            if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                this.overKeyguard = true;
            }
            if (Build.VERSION.SDK_INT >= 27) {
                WindowFlags.showOverLockScreen(this);
                WindowFlags.turnScreenOn(this);
            } else {
                // FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            AppLog.INSTANCE.log("KestrelCallWindow", "ventana de llamada abierta (sobre el bloqueo=" + this.overKeyguard + ")");
            showCallWindow();
        } else {
            endCallWindow(false);
        }
        if (!hasCall) return;

        boolean aceptada = intent.getBooleanExtra("vettore.answer", false);
        // The pending call is stored before any channel message, so it stays recorded in CallState
        // even when no channel exists.
        CallState.pendingCallId = stringExtra;
        CallState.pendingRoomId = str;
        CallState.pendingAnswer = aceptada;

        if (aceptada) {
            // Al contestar se detiene el aviso de llamada.
            CallNotifier callNotifier = CallNotifier.INSTANCE;
            Context applicationContext = getApplicationContext();
            callNotifier.stop(applicationContext);

            Map callMap = MapsKt.mapOf(new Pair<>("callId", stringExtra), new Pair<>("roomId", str));
            MethodChannel methodChannel = CallState.channel;
            if (methodChannel != null) {
                ChannelInvoker task = new ChannelInvoker(methodChannel, "answerRequested", callMap, 0);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    task.invoke();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new MainThreadRunner(task, 1));
            }
        }
    }

    public final void showCallWindow() {
        Boolean overKeyguardValue = this.overKeyguard;
        Map args = MapsKt.mapOf(new Pair<>("overKeyguard", overKeyguardValue));
        MethodChannel methodChannel = CallState.channel;
        // Without a channel the state change is not reported, and nothing queues it for later.
        if (methodChannel == null) return;
        ChannelInvoker task = new ChannelInvoker(methodChannel, "callWindow", args, 0);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.invoke();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new MainThreadRunner(task, 1));
    }

    /**
     * Called from onResume; once the keyguard is gone it sends "callWindow" with overKeyguard
     * false. For example, a call shown while locked (true) followed by the user unlocking yields
     * one update to false.
     */
    public final void releaseKeyguardOverride() {
        if (this.overKeyguard) {
            KeyguardManager keyguardManager = getKeyguardManager();
            if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
                this.overKeyguard = false;
                AppLog.INSTANCE.log("KestrelCallWindow", "el equipo se desbloqueo: la app deja de estar encerrada en la llamada");
                showCallWindow();
            }
        }
    }

    /**
     * A window that was not over the keyguard sends no update and never moves the task; with
     * returnToLockScreen true and the device still locked, the task goes to the back so the lock
     * screen shows again.
     */
    public final void endCallWindow(boolean returnToLockScreen) {
        boolean wasOverKeyguard = this.overKeyguard;
        this.overKeyguard = false;
        if (Build.VERSION.SDK_INT >= 27) {
            WindowFlags.stopShowingOverLockScreen(this);
            WindowFlags.stopTurningScreenOn(this);
        } else {
            // FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON | FLAG_DISMISS_KEYGUARD
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if (wasOverKeyguard) {
            showCallWindow();
        }
        if (!(wasOverKeyguard && returnToLockScreen)) return;
        KeyguardManager keyguardManager = getKeyguardManager();
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            AppLog.INSTANCE.log("KestrelCallWindow", "llamada terminada sobre el bloqueo: se vuelve al bloqueo");
            moveTaskToBack(true);
        }
    }

    public final KeyguardManager getKeyguardManager() {
        // A missing service or another type yields null, and callers treat null as not locked.
        Object systemService = getSystemService("keyguard");
        if (systemService instanceof KeyguardManager) {
            return (KeyguardManager) systemService;
        }
        return null;
    }
}
