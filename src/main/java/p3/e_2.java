package p3;

import java.io.IOException;

/** Receives the fields an encoder writes: c(field, value), chainable. */
public interface e_2 {
    e_2 c(c_2 descriptor, Object value) throws IOException;
}
