/*
 * Exposes the "vettore/location_service" method channel to Flutter for starting and stopping
 * LocationStreamService. "start" passes the optional notificationText extra and replies whether
 * the start call went through, "stop" asks the system to stop the service and replies null, and
 * any other method gets notImplemented. Both calls use the context saved in onAttachedToEngine, so
 * they rely on the plugin having been attached first.
 */
package link.vettore.locationplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import link.vettore.locationservice.LocationStreamService;

public final class LocationStreamPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    /**
     * Application context from the binding; it is used to build and start or stop the service
     * intent.
     */
    public Context context;

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "vettore/location_service");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel methodChannel = this.channel;
        // Only the handler is removed; the channel and context fields keep their references.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if ("start".equals(method)) {
            Context context = this.context;
            // A missing argument gives null, which is stored as a null extra.
            String notificationText = (String) call.argument("notificationText");
            Intent intent = new Intent(context, (Class<?>) LocationStreamService.class);
            intent.putExtra("notificationText", notificationText);
            // The reply is false only when the start call throws; true means the start was
            // requested, not that the service is already running.
            boolean started = true;
            try {
                // From API 26 the start goes through ContextCompat.startForegroundService; older
                // versions use plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            } catch (Throwable error) {
                Log.e("KestrelLocationStream", "No se pudo arrancar el servicio de location_stream", error);
                started = false;
            }
            result.success(Boolean.valueOf(started));
            return;
        }
        if (!"stop".equals(method)) {
            result.notImplemented();
            return;
        }
        Context stopContext = this.context;
        // The stop is requested even when the service is not running, and the reply is always
        // null.
        stopContext.stopService(new Intent(stopContext, (Class<?>) LocationStreamService.class));
        result.success(null);
    }
}
