package app.encoding;

import java.util.ListIterator;

/**
 * Read-only ListIterator: set, add and remove always throw UnsupportedOperationException.
 */
public abstract class IteratorBase implements ListIterator {
    /** kind is the subclass's tag; the base does not read it. */
    public IteratorBase(int kind) {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }
}
