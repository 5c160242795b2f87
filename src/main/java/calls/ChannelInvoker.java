/*
 * Wraps one call into Dart as a Function0 so MainThreadRunner can run it on the main thread. The
 * constructor used decides which fields are set: the channel form fills channel, method and
 * arguments; the context form fills context and the two ids.
 */
package calls;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * A call to Dart, run on the main thread. Kind 0 invokes the given method with the given arguments
 * on the given channel. Kind 1 tells Dart of an incoming call: it obtains the engine first, so a
 * push that reaches a closed app still has a calls channel.
 */
public final class ChannelInvoker implements Function0<Unit> {
    private final int kind;
    private MethodChannel channel;
    private String method;
    private Object arguments;
    private Context context;
    private String callId;
    private String roomId;

    public ChannelInvoker(MethodChannel channel, String method, Object arguments, int kind) {
        this.channel = channel;
        this.method = method;
        this.arguments = arguments;
        this.kind = kind;
    }

    public ChannelInvoker(Context context, String callId, String roomId, int kind) {
        this.context = context;
        this.callId = callId;
        this.roomId = roomId;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // Any kind other than 0 takes the incoming-call path, which reads only the context-form
        // fields.
        if (kind == 0) {
            channel.invokeMethod(method, arguments);
        } else {
            CallState.INSTANCE.obtainEngine(context);
            // The map carries callId and roomId exactly as given, so a null id reaches Dart as a
            // null value.
            CallState.channel.invokeMethod("incomingCall", MapsKt.mapOf(new Pair<>("callId", callId), new Pair<>("roomId", roomId)));
        }
        return Unit.INSTANCE;
    }
}
