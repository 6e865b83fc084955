package app.encoding;

/** Registry of encoders by value class; registerEncoder(cls, encoder) registers and returns the registry. */
public interface EncoderConfig {
    EncoderConfig registerEncoder(Class cls, ObjectEncoder encoder);
}
