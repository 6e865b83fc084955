package q3;

import p3.d_2;

/** Registry of encoders by value class; a(cls, encoder) registers and returns the registry. */
public interface a_2 {
    a_2 a(Class cls, d_2 encoder);
}
