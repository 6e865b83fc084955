package app.collect;

import java.util.AbstractCollection;

/**
 * Base of the immutable lists: the elements live in a shared array, read through internalArray
 * from startOffset up to totalSize. The inherited mutators throw UnsupportedOperationException.
 */
public abstract class ImmutableCollection extends AbstractCollection {

    /** Copies the elements to the start of into, which must be large enough; returns the count. */
    public abstract int copyInto(Object[] into);

    /** End position of these elements within internalArray(). */
    public abstract int totalSize();

    /** Start position of these elements within internalArray(). */
    public abstract int startOffset();

    public abstract Object[] internalArray();
}
