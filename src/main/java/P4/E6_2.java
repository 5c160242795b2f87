package P4;

import io.flutter.embedding.engine.FlutterEngine;

import link.vettore.locationplugin.LocationStreamPlugin;

/** Registers the app's plug-ins with the engine. */
public final class E6_2 {
    private E6_2() {
    }

    public static void a(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new LocationStreamPlugin());
    }
}
