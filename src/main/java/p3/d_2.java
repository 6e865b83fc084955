package p3;

import java.io.IOException;

/** Encodes one value through a field context (e_2). */
public interface d_2 {
    void a(Object value, Object context) throws IOException;
}
