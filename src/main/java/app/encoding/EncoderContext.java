package app.encoding;

import java.io.IOException;

/** Receives the fields an encoder writes: add(field, value), chainable. */
public interface EncoderContext {
    EncoderContext add(FieldDescriptor descriptor, Object value) throws IOException;
}
