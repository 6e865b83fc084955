/*
 * Bidirectional cursor over positions 0..size, with size fixed at construction and elements
 * supplied by subclasses through elementAt.
 */
package app.collect;

import java.util.NoSuchElementException;

import app.encoding.CommonUtils;
import app.encoding.IteratorBase;

public abstract class IndexedListIterator extends IteratorBase {

    public final int size;
    /**
     * Cursor sitting between elements and kept within 0..size. It starts at the checked position
     * and moves only through next and previous.
     */
    public int index;

    public IndexedListIterator(int size, int position) {
        super(2);
        if (position < 0 || position > size) {
            throw new IndexOutOfBoundsException(CommonUtils.badPositionIndex("index", position, size));
        }
        this.size = size;
        this.index = position;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Reads at the cursor, then advances. For example, with size 3 at index 0, next returns
        // elementAt(0) and leaves index 1; previous then decrements first and returns elementAt(0)
        // again.
        return elementAt(index++);
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return elementAt(--index);
    }

    @Override
    public final int previousIndex() {
        return index - 1;
    }

    public abstract Object elementAt(int index);

}
