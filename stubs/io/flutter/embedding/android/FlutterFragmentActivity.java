// Stand-in for Flutter's FlutterFragmentActivity (stubs/): a plain Activity that, when Android
// creates it, takes its engine from provideFlutterEngine and hands it to configureFlutterEngine.
// It hosts no FlutterFragment and draws no Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
    /** The Flutter fragment this activity hosts; the stand-in hosts none. */
    public FlutterFragment flutterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(provideFlutterEngine(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        // Returns a new engine, where Flutter's default returns null and leaves the fragment to
        // make one.
        return new FlutterEngine(context.getApplicationContext());
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
