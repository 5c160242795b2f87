// Stand-in for the messaging plug-in's token holder (stubs/): keeps the latest push token, which
// the plug-in would hand on to Dart.
package i7;

public class h_2 {
    /** The shared holder, made on first use by the messaging service. */
    public static h_2 m;

    public volatile String latestToken;

    public void i(String token) {
        latestToken = token;
    }
}
