/*
 * Base for read-only random-access lists whose subclasses supply only size and get. contains,
 * indexOf, lastIndexOf, equals, hashCode, copyInto and iteration are all computed from those two.
 * The index-based mutators throw UnsupportedOperationException. subList returns the list itself,
 * the shared empty list, or a SubImmutableList view over the same elements. Iterators are
 * ElementListIterator cursors that call back into get.
 */
package app.collect;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import app.encoding.CommonUtils;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

    /**
     * Shared by every empty list; next and previous always throw, so its cursor never moves.
     * It has an empty list of its own: when RegularImmutableList is initialized first, this runs
     * before RegularImmutableList.EMPTY is set.
     */
    public static final ElementListIterator EMPTY_ITERATOR = new ElementListIterator(
            new RegularImmutableList(0, new Object[0]), 0);

    /**
     * Writes elements 0..size-1 using get and returns the count. into must have at least size
     * slots, and slots past the count are left untouched.
     */
    @Override
    public int copyInto(Object[] into) {
        int count = size();
        for (int i = 0; i < count; i++) {
            into[i] = get(i);
        }
        return count;
    }

    @Override
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        CommonUtils.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // A whole range returns this list and an empty range returns the shared empty list, so no
        // view is built. For example, on size 5, subList(0,5) is this, subList(2,2) is EMPTY, and
        // subList(1,4) is a view at offset 1 with length 3.
        if (length == size()) {
            return this;
        } else if (length == 0) {
            return RegularImmutableList.EMPTY;
        } else {
            return new SubImmutableList(this, fromIndex, length);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof List)) {
            return false;
        } else {
            List<?> other = (List<?>) obj;
            int size = this.size();
            int otherSize = other.size();
            // Sizes are compared first, so the loops below only see lists of equal length. A
            // RandomAccess peer is compared by index; any other List is compared by walking both
            // iterators.
            if (size == otherSize) {
                if (other instanceof RandomAccess) {
                    for (int i = 0; i < size; ++i) {
                        Object a = this.get(i);
                        Object b = other.get(i);
                        // Elements match when they are identical, which covers both being null, or
                        // when ours is non-null and equals theirs.
                        if (a == b || (a != null && a.equals(b))) continue;
                        return false;
                    }
                    return true;
                }
                ListIterator ours = this.listIterator();
                Iterator theirs = other.iterator();
                while (ours.hasNext() && theirs.hasNext()) {
                    Object ourNext = ours.next();
                    Object theirNext = theirs.next();
                    if (ourNext == theirNext) continue;
                    if (ourNext != null && ourNext.equals(theirNext)) continue;
                    return false;
                }
                if (!ours.hasNext() && !theirs.hasNext()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final ElementListIterator listIterator(int position) {
        int size = size();
        // The bounds check runs before the empty shortcut, so an empty list still rejects any
        // position other than 0.
        if (position < 0 || position > size) {
            throw new IndexOutOfBoundsException(CommonUtils.badPositionIndex("index", position, size));
        }
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ElementListIterator(this, position);
    }

    @Override
    public final int hashCode() {
        // Uses the java.util.List hash formula, so equal lists of other kinds hash alike. For
        // example, [x, y] gives 31 * (31 + x.hashCode()) + y.hashCode().
        int hashCode = 1;
        int n = this.size();
        for (int i = 0; i < n; ++i) {
            hashCode = 31 * hashCode + this.get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public final int indexOf(Object o) {
        // null is never reported as present, so contains(null) is false without a scan.
        if (o == null) return -1;
        int i = 0;
        for (int size = size(); i < size; i++) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o == null) return -1;
        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

}
