/*
 * Adds a new location stream plug-in to the given engine's plug-in registry, so Dart code on that
 * engine can reach it.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import link.vettore.locationplugin.LocationStreamPlugin;

/** Registers the app's plug-ins with the engine. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new LocationStreamPlugin());
    }
}
