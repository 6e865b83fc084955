package app.collect;

import java.util.Objects;

import app.encoding.CommonUtils;

/**
 * Array-backed implementation of {@link ImmutableList}.
 */
public final class RegularImmutableList extends ImmutableList {

    /**
     * Shared empty instance returned by subList for empty ranges.
     */
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);

    public final transient Object[] array;
    public final transient int length;

    /**
     * Only the first length slots of array are read as elements.
     */
    public RegularImmutableList(int length, Object[] array) {
        this.array = array;
        this.length = length;
    }

    @Override
    public final int copyInto(Object[] into) {
        // Copies exactly length slots, so into must hold at least that many.
        System.arraycopy(array, 0, into, 0, length);
        return length;
    }

    @Override
    public final int totalSize() {
        return length;
    }

    @Override
    public final int startOffset() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return array;
    }

    @Override
    public final Object get(int index) {
        CommonUtils.checkElementIndexFormatted(index, length);
        // Null slots are rejected on read, so get never returns null.
        return Objects.requireNonNull(array[index]);
    }

    @Override
    public final int size() {
        return length;
    }
}
