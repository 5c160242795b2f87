// Stand-in for Flutter's BinaryMessenger (stubs/): carries method calls between the app's
// channels and the Dart side as objects, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native code handles Dart's calls on the channel with this handler; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native code invokes a method on Dart's side of the channel; callback may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
