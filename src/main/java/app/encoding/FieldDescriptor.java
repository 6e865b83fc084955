package app.encoding;

import app.encoding.FieldEncoding;

/** A telemetry field: its name, field number and encoding. */
public final class FieldDescriptor {
    public final String name;
    public final int number;
    public final FieldEncoding encoding;

    public FieldDescriptor(String name, int number, FieldEncoding encoding) {
        this.name = name;
        this.number = number;
        this.encoding = encoding;
    }

    /** Starts the descriptor of the field called name. */
    public static FieldDescriptorBuilder builder(String name) {
        return new FieldDescriptorBuilder(name);
    }

    @Override
    public String toString() {
        return name + "=" + number;
    }
}
