/*
 * One Function1 class whose behaviour is chosen by kind; the shared static instances cover kinds 0
 * to 8. Location kinds return the location's id and port joined by a colon. Hex kinds format the
 * low byte of a number as two lowercase hex digits. Kinds 7 and 8 pass a coroutine context element
 * through only when it is a dispatcher of the matching type. invoke casts its argument to the type
 * its kind expects, so a value of the wrong type throws ClassCastException.
 */
package app.main;

import java.util.Arrays;

import app.model.LocationInfo;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

/** Kinds 0, 1, 4-6: "id:port" of a location · 2, 3: a byte as two hex digits · 7, 8: narrows a context element to a dispatcher type. */
public final class ServerFormatter extends Lambda implements Function1 {
    public static final ServerFormatter serverLabel = new ServerFormatter(0);
    public static final ServerFormatter serverLabelCopy = new ServerFormatter(1);
    public static final ServerFormatter byteHex = new ServerFormatter(2);
    public static final ServerFormatter byteHexCopy = new ServerFormatter(3);
    public static final ServerFormatter serverAddress = new ServerFormatter(4);
    public static final ServerFormatter serverAddressCopy = new ServerFormatter(5);
    public static final ServerFormatter serverAddressAlt = new ServerFormatter(6);
    public static final ServerFormatter asDispatcher = new ServerFormatter(7);
    public static final ServerFormatter asExecutorDispatcher = new ServerFormatter(8);
    public final int kind;

    public ServerFormatter(int i) {
        // Arity 1, matching the single argument invoke takes.
        super(1);
        this.kind = i;
    }

    /**
     * Both branches use the same format. Java's %x treats a negative byte as unsigned, so 10 gives
     * "0a" and -1 gives "ff".
     */
    public final String formatHexByte(byte b) {
        String format;
        switch (kind) {
            case 2:
                format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                break;
            default:
                format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                break;
        }
        return format;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: return formatLocation((LocationInfo) value);
            case 1: return formatLocation((LocationInfo) value);
            // byteValue keeps only the low 8 bits: 300 becomes 44 and formats as "2c".
            case 2: return formatHexByte(((Number) value).byteValue());
            case 3: return formatHexByte(((Number) value).byteValue());
            case 4: return formatLocation((LocationInfo) value);
            case 5: return formatLocation((LocationInfo) value);
            case 6: return formatLocation((LocationInfo) value);
            // Returns null when the element is not a CoroutineDispatcher.
            case 7: { CoroutineContext.Element it = (CoroutineContext.Element) value; return it instanceof CoroutineDispatcher ? it : null; }
            // Returns null when the element is not an ExecutorCoroutineDispatcher.
            case 8: { CoroutineContext.Element it = (CoroutineContext.Element) value; return it instanceof ExecutorCoroutineDispatcher ? it : null; }
            // Kinds outside 0 to 8 are reachable only through the public constructor. They cast
            // the value to Throwable and always return null.
            default: { Throwable it = (Throwable) value; return null; }
        }
    }

    /**
     * Every kind gives the same text: id, then ":", then port. For id "de1" and port 51820 the
     * result is "de1:51820". A null location throws before anything is built.
     */
    public final String formatLocation(LocationInfo it) {
        switch (kind) {
            case 0: { Intrinsics.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 1: { Intrinsics.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 4: { Intrinsics.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 5: { Intrinsics.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            default: { Intrinsics.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
        }
    }
}
