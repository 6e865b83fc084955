/*
 * Window of length elements starting at offset in a parent list. Reads are checked against the
 * window and then shifted into the parent.
 */
package app.collect;

import app.encoding.CommonUtils;

/**
 * Implementation of {@link ImmutableList#subList(int, int)}.
 */
public final class SubImmutableList extends ImmutableList {

    public final ImmutableList parent;
    public final transient int offset;
    public final transient int length;

    public SubImmutableList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int totalSize() {
        // End position of this window in the shared internal array. For example, a regular parent
        // with offset 2 and length 3 gives start 2 and total 5.
        return parent.startOffset() + offset + length;
    }

    @Override
    public final int startOffset() {
        return parent.startOffset() + offset;
    }

    @Override
    public final Object[] internalArray() {
        return parent.internalArray();
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        CommonUtils.checkPositionIndexes(fromIndex, toIndex, length);
        // Slices the parent directly with shifted bounds instead of wrapping this view. For
        // example, with offset 2, subList(1,3) becomes parent.subList(3,5).
        return parent.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public final Object get(int index) {
        CommonUtils.checkElementIndexFormatted(index, length);
        return parent.get(index + offset);
    }

    @Override
    public final int size() {
        return length;
    }
}
