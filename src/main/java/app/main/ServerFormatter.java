package app.main;

import java.util.Arrays;

import app.async.ExecutorTaskDispatcher;
import app.async.TaskDispatcher;
import app.continuations.ContextElement;
import app.encoding.Checks;
import app.functions.Function1;
import app.lambdas.ArityLambda;
import app.model.LocationInfo;

/** Kinds 0, 1, 4-6: "id:port" of a location · 2, 3: a byte as two hex digits · 7, 8: narrows a context element to a dispatcher type. */
public final class ServerFormatter extends ArityLambda implements Function1 {
    /**
     * One shared instance per kind. Instances that share a behaviour differ only by kind.
     */
    public static final ServerFormatter serverLabel = new ServerFormatter(0);
    public static final ServerFormatter serverLabelCopy = new ServerFormatter(1);
    public static final ServerFormatter byteHex = new ServerFormatter(2);
    public static final ServerFormatter byteHexCopy = new ServerFormatter(3);
    public static final ServerFormatter serverAddress = new ServerFormatter(4);
    public static final ServerFormatter serverAddressCopy = new ServerFormatter(5);
    public static final ServerFormatter serverAddressAlt = new ServerFormatter(6);
    public static final ServerFormatter castFirst = new ServerFormatter(7);
    public static final ServerFormatter castSecond = new ServerFormatter(8);
    public final int kind;

    public ServerFormatter(int i) {
        // Arity 1, matching invoke's single argument.
        super(1);
        this.kind = i;
    }

    /**
     * A byte is formatted as two lowercase hex digits, with negatives read as unsigned. Examples:
     * 10 gives "0a" and -1 gives "ff".
     */
    public final String formatHexByte(byte b) {
        String format;
        int kind = this.kind;
        switch (kind) {
            case 2:
                format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                Checks.checkNotNullExpressionValue(format, "format(...)");
                break;
            default:
                format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                Checks.checkNotNullExpressionValue(format, "format(...)");
                break;
        }
        return format;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: return formatLocation((LocationInfo) value);
            case 1: return formatLocation((LocationInfo) value);
            // The Number is narrowed to a byte first. Example: 300 becomes 44, which gives "2c".
            case 2: return formatHexByte(((Number) value).byteValue());
            case 3: return formatHexByte(((Number) value).byteValue());
            case 4: return formatLocation((LocationInfo) value);
            case 5: return formatLocation((LocationInfo) value);
            case 6: return formatLocation((LocationInfo) value);
            // Returns null when the element is not a TaskDispatcher.
            case 7: { ContextElement it = (ContextElement) value; return it instanceof TaskDispatcher ? (TaskDispatcher) it : null; }
            // Returns null when the element is not an ExecutorTaskDispatcher.
            case 8: { ContextElement it = (ContextElement) value; return it instanceof ExecutorTaskDispatcher ? (ExecutorTaskDispatcher) it : null; }
            // Any other kind expects a Throwable and always returns null.
            default: { Throwable it = (Throwable) value; return null; }
        }
    }

    /**
     * Every kind builds id, a colon, then port. Example: id "a" and port 443 give "a:443". A null
     * location throws.
     */
    public final String formatLocation(LocationInfo it) {
        switch (kind) {
            case 0: { Checks.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 1: { Checks.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 4: { Checks.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            case 5: { Checks.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
            default: { Checks.checkNotNullParameter(it, "it"); StringBuilder sb = new StringBuilder(); sb.append(it.id); sb.append(":"); sb.append(it.port); return sb.toString(); }
        }
    }
}
