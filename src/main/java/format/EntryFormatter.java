/*
 * Formats map entries for joinToString; the constructor's kind is not stored.
 */
package format;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** The transform that joinToString applies: kind 19 writes one map entry as key=value. */
public final class EntryFormatter implements Function1<Map.Entry<?, ?>, CharSequence> {
    /** The kind the call site gives; 19 is the only one. */
    public EntryFormatter(int kind) {
    }

    @Override
    public final CharSequence invoke(Map.Entry<?, ?> entry) {
        // Concatenation writes null as the text null: key a with value 1 gives a=1, and with a
        // null value a=null.
        return entry.getKey() + "=" + entry.getValue();
    }
}
