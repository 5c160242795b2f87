// Stand-in for Flutter's FlutterFragment (stubs/): only the delegate flag the activity reads.
package io.flutter.embedding.android;

import android.app.Fragment;

public class FlutterFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        /** Whether the host injected the engine, in which case its plug-ins are registered already. */
        public boolean isFlutterEngineFromHost;
    }
}
