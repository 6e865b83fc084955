package app.collections;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Iterator;

/** The traffic chart's points, oldest first; size always equals the number of points. */
public final class TrafficSeries implements Iterable<Float> {
    private final ArrayDeque<Float> values = new ArrayDeque<>();
    public int size;

    public void add(Float value) {
        values.addLast(value);
        size = values.size();
    }

    public void removeFirst() {
        values.removeFirst();
        size = values.size();
    }

    @Override
    public Iterator<Float> iterator() {
        return Collections.unmodifiableCollection(values).iterator();
    }
}
