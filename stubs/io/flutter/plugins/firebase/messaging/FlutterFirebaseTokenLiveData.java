// Stand-in for the messaging plug-in's token holder (stubs/): keeps the latest push token, which
// the plug-in would hand on to Dart.
package io.flutter.plugins.firebase.messaging;

public class FlutterFirebaseTokenLiveData {
    /** The shared holder, made on first use by the messaging service. */
    public static FlutterFirebaseTokenLiveData instance;

    public volatile String latestToken;

    public void postToken(String token) {
        latestToken = token;
    }
}
