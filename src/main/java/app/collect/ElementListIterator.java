/*
 * Feeds IndexedListIterator from an ImmutableList: the cursor bounds come from the list's size,
 * and elements come from get by position.
 */
package app.collect;

public final class ElementListIterator extends IndexedListIterator {

    public final ImmutableList list;

    public ElementListIterator(ImmutableList list, int index) {
        super(list.size(), index);
        this.list = list;
    }

    @Override
    public final Object elementAt(int position) {
        return list.get(position);
    }
}
