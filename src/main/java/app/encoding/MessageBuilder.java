package app.encoding;

import app.encoding.FieldEncoding;

/**
 * Static helpers of the telemetry encoders (field descriptors numbered in their static set-up) and
 * of the generated equals/hashCode/messages.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** Builds the descriptor with its field number and encoding. */
    public static FieldDescriptor buildField(int number, FieldEncoding encoding, FieldDescriptorBuilder descriptor) {
        return new FieldDescriptor(descriptor.name, number, encoding);
    }

    /** Builds the last descriptor of a chain; the result is not kept. */
    public static void finishField(int number, FieldEncoding encoding, FieldDescriptorBuilder descriptor) {
        buildField(number, encoding, descriptor);
    }

    /** Builds descriptor with its number and starts the next one, named next. */
    public static FieldDescriptorBuilder chainField(int number, FieldEncoding encoding, FieldDescriptorBuilder descriptor, String next) {
        buildField(number, encoding, descriptor);
        return FieldDescriptor.builder(next);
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
