package app.encoding;

import java.util.ListIterator;

/**
 * Read-only ListIterator: set, add and remove always throw UnsupportedOperationException.
 */
public abstract class IteratorBase implements ListIterator {
    /** Tag given by the subclass; it does not change behaviour. */
    public final int kind;

    public IteratorBase(int kind) {
        this.kind = kind;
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
