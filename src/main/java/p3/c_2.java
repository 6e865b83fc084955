package p3;

import app.encoding.FieldEncoding;
import w3.a_2;

/** A telemetry field: its name, field number and encoding. */
public final class c_2 {
    public final String name;
    public final int number;
    public final FieldEncoding encoding;

    public c_2(String name, int number, FieldEncoding encoding) {
        this.name = name;
        this.number = number;
        this.encoding = encoding;
    }

    /** Starts the descriptor of the field called name. */
    public static a_2 a(String name) {
        return new a_2(name);
    }

    @Override
    public String toString() {
        return name + "=" + number;
    }
}
