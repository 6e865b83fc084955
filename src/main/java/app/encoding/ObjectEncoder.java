package app.encoding;

import java.io.IOException;

/** Encodes one value through a field context (EncoderContext). */
public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
