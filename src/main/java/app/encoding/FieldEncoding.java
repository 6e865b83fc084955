package app.encoding;

/** How a numbered telemetry field is written; every field here uses the default. */
public enum FieldEncoding {
    DEFAULT
}
