// Stand-in for Flutter's DartExecutor (stubs/): runs no Dart code. It is the engine's messenger
// and plays the Dart side: it keeps what native code invokes on each channel, answering null, and
// lets a test or the start call a method that native code handles.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> received = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        received.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
        if (callback != null) {
            // The reply comes at once on the calling thread, where Flutter delivers Dart's reply
            // asynchronously.
            callback.success(null);
        }
    }

    /** Dart's side: the calls native code invoked on the channel, oldest first. */
    public List<MethodCall> received(String channel) {
        return received.getOrDefault(channel, new ArrayList<>());
    }

    /** Dart's side: calls a method that native code handles, and returns native code's reply. */
    public Reply invokeNative(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Native code's answer to a call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
