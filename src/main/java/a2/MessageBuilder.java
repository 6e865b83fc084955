package a2;

import app.encoding.FieldEncoding;
import p3.c_2;
import w3.a_2;

/**
 * Static helpers of the telemetry encoders (field descriptors numbered in their static set-up) and
 * of the generated equals/hashCode/messages.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** Builds the descriptor with its field number and encoding. */
    public static c_2 buildField(int number, FieldEncoding encoding, a_2 descriptor) {
        return new c_2(descriptor.name, number, encoding);
    }

    /** Builds the last descriptor of a chain; the result is not kept. */
    public static void finishField(int number, FieldEncoding encoding, a_2 descriptor) {
        buildField(number, encoding, descriptor);
    }

    /** Builds descriptor with its number and starts the next one, named next. */
    public static a_2 chainField(int number, FieldEncoding encoding, a_2 descriptor, String next) {
        buildField(number, encoding, descriptor);
        return c_2.a(next);
    }

    /** An encoder is never handed a null value. */
    public static void checkValue(Object value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    /** One step of a data class hashCode: (hash + value's hash, 0 for null) * multiplier. */
    public static int combineHash(Object value, int hash, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
