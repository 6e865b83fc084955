/*
 * Exercises library pieces that run without Android: RegularImmutableList with its views and
 * iterators, SerialExecutor over ThreadOrDirectExecutor, and ScopedProvider caching and cycle
 * reporting. It also covers the CommonUtils index checks, lenient formatting and system property
 * parsing, plus the field order of ModelStatsEncoder. The list helper builds a list from varargs.
 * The fails helper asserts both the exact exception class and, optionally, its message.
 */
package com.seldatro.vpn;

import static org.junit.Assert.*;

import app.collect.ImmutableList;
import app.collect.RegularImmutableList;
import app.encoding.CommonUtils;
import app.encoding.ModelStatsEncoder;
import app.encoding.ModelStats;
import app.provider.ScopedProvider;
import app.vpn.SerialExecutor;
import app.vpn.ThreadOrDirectExecutor;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import org.junit.Test;

/** The public pieces that need no Android. */
public class PlainPartsTest {
    /**
     * Hands the varargs array and its length to RegularImmutableList. A null item therefore
     * reaches the list, and since fails wraps the whole lambda, an exception from either building
     * or reading counts.
     */
    private static ImmutableList list(Object... items) {
        return new RegularImmutableList(items.length, items);
    }

    /**
     * Catches Throwable, so the AssertionError from fail also lands in the catch. Its class then
     * differs from type, and assertEquals reports the mismatch, which is how a missing exception
     * still fails the test.
     */
    private static void fails(Class<? extends Throwable> type, String message, Runnable action) {
        try {
            action.run();
            fail("no " + type.getSimpleName());
        } catch (Throwable e) {
            // Exact class match: a subclass of the expected type does not pass.
            assertEquals(type, e.getClass());
            // A null message skips the text check; the UnsupportedOperationException and
            // NoSuchElementException cases use this.
            if (message != null) assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void subListsAreViewsOfTheParent() {
        ImmutableList all = list("a", "b", "c", "d", "e");
        // A full-range subList returns the same instance and an empty range returns the shared
        // EMPTY list, hence assertSame rather than assertEquals.
        assertSame(all, all.subList(0, 5));
        assertSame(RegularImmutableList.EMPTY, all.subList(2, 2));
        ImmutableList mid = all.subList(1, 4);
        assertEquals(Arrays.asList("b", "c", "d"), mid);
        // Indexes into a view are relative to the view: mid.subList(1, 3) over b, c, d gives c, d.
        assertEquals(Arrays.asList("c", "d"), mid.subList(1, 3));
        Object[] into = new Object[3];
        // copyInto returns the number of elements written, 3 here.
        assertEquals(3, mid.copyInto(into));
        assertArrayEquals(new Object[] {"b", "c", "d"}, into);
        // Bounds are checked against the view size 3, not the parent size 5. So get(3) and an end
        // index of 4 fail even though the parent holds those positions.
        fails(IndexOutOfBoundsException.class, "index (3) must be less than size (3)", () -> mid.get(3));
        fails(IndexOutOfBoundsException.class, "end index (4) must not be greater than size (3)", () -> mid.subList(1, 4));
    }

    @Test
    public void listsAndIteratorsRefuseChanges() {
        ImmutableList l = list("a", "b");
        fails(UnsupportedOperationException.class, null, () -> l.add("c"));
        fails(UnsupportedOperationException.class, null, () -> l.add(0, "c"));
        fails(UnsupportedOperationException.class, null, () -> l.set(0, "c"));
        fails(UnsupportedOperationException.class, null, () -> l.remove(0));
        fails(UnsupportedOperationException.class, null, () -> l.listIterator().remove());
        fails(UnsupportedOperationException.class, null, () -> l.listIterator().set("c"));
        // After every refused change the contents are still a, b.
        assertEquals(Arrays.asList("a", "b"), l);
    }

    @Test
    public void equalsAndHashCodeFollowTheListContract() {
        ImmutableList l = list("a", "b", "a");
        // Equality is element-wise against any List, including a LinkedList, and the hash equals
        // the one Arrays.asList gives for the same elements.
        assertEquals(l, Arrays.asList("a", "b", "a"));
        assertEquals(l, new LinkedList<>(Arrays.asList("a", "b", "a")));
        assertNotEquals(l, new LinkedList<>(Arrays.asList("a", "b", "c")));
        assertNotEquals(l, Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b", "a").hashCode(), l.hashCode());
        // lastIndexOf finds the second a, at index 2.
        assertEquals(2, l.lastIndexOf("a"));
        // contains(null) answers false instead of throwing, while reading a null slot throws.
        assertFalse(l.contains(null));
        fails(NullPointerException.class, null, () -> list("a", null).get(1));
    }

    @Test
    public void iteratorsWalkBothWaysWithinBounds() {
        // listIterator(3) starts past the last element. previous yields c and leaves the cursor at
        // 2, making previousIndex 1; the next previous yields b and next returns b again.
        ListIterator it = list("a", "b", "c").listIterator(3);
        assertEquals("c", it.previous());
        assertEquals(1, it.previousIndex());
        assertEquals("b", it.previous());
        assertEquals("b", it.next());
        ListIterator empty = RegularImmutableList.EMPTY.listIterator(0);
        assertFalse(empty.hasNext());
        fails(NoSuchElementException.class, null, empty::next);
        fails(NoSuchElementException.class, null, empty::previous);
        // A start position of 4 on a size-3 list is rejected with the same message
        // checkPositionIndex gives.
        fails(IndexOutOfBoundsException.class, "index (4) must not be greater than size (3)", () -> list("a", "b", "c").listIterator(4));
    }

    @Test
    public void serialExecutorRunsTasksInOrderPastAFailure() throws Exception {
        SerialExecutor executor = new SerialExecutor(new ThreadOrDirectExecutor(0));
        List<Integer> order = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
        // The first task blocks on release, so every later task has to wait behind it.
        executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            order.add(1);
        });
        executor.execute(() -> {
            // Task 2 records itself, then throws; task 3 still runs, so one failure does not stop
            // the queue.
            order.add(2);
            throw new IllegalStateException("task 2 fails");
        });
        executor.execute(() -> order.add(3));
        // The last task counts down done, giving the test a point at which the whole queue has
        // drained.
        executor.execute(done::countDown);
        // The 100 ms pause is the window in which a task running out of order would show up in the
        // list.
        Thread.sleep(100);
        assertTrue("a task ran before the first finished", order.isEmpty());
        release.countDown();
        // The 5 second bound turns a stalled queue into a failure instead of a hang.
        assertTrue("the queue stalled", done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1, 2, 3), order);
    }

    @Test
    public void scopedProviderCallsItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        // The delegate returns null, so the test also shows a null result is cached: the second
        // get does not call the delegate again.
        Provider scoped = ScopedProvider.wrap(() -> {
            calls.incrementAndGet();
            return null;
        });
        assertNull(scoped.get());
        assertNull(scoped.get());
        assertEquals(1, calls.get());
        // Wrapping an already scoped provider returns that same provider.
        assertSame(scoped, ScopedProvider.wrap(scoped));
    }

    @Test
    public void scopedProviderReportsACycleWithDifferentResults() {
        // The array lets the lambda reach the provider it is being assigned to.
        Provider[] self = new Provider[1];
        AtomicInteger depth = new AtomicInteger();
        // On the first call depth becomes 1 and the lambda calls get from inside itself. The
        // nested call returns inner and the outer call returns outer inner, and the differing
        // results are reported as a circular dependency.
        self[0] = ScopedProvider.wrap(() -> depth.incrementAndGet() == 1 ? "outer " + self[0].get() : "inner");
        try {
            self[0].get();
            fail("no cycle error");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("inner & outer inner") && e.getMessage().contains("circular dependency"));
        }
    }

    @Test
    public void indexChecksReportTheFirstBadIndex() {
        // A position equal to the size is allowed.
        CommonUtils.checkPositionIndex(3, 3);
        fails(IndexOutOfBoundsException.class, "index (4) must not be greater than size (3)", () -> CommonUtils.checkPositionIndex(4, 3));
        // With both index -1 and size -5 invalid, the index is reported, so the index is checked
        // before the size.
        fails(IndexOutOfBoundsException.class, "index (-1) must not be negative", () -> CommonUtils.checkElementIndex(-1, -5));
        fails(IllegalArgumentException.class, "negative size: -5", () -> CommonUtils.checkElementIndex(0, -5));
        fails(IndexOutOfBoundsException.class, "start index (-1) must not be negative", () -> CommonUtils.checkPositionIndexes(-1, 9, 3));
        // Position and range checks give the same message when the end comes before the start.
        fails(IndexOutOfBoundsException.class, "end index (1) must not be less than start index (2)", () -> CommonUtils.checkPositionIndexes(2, 1, 3));
        fails(IndexOutOfBoundsException.class, "end index (1) must not be less than start index (2)", () -> CommonUtils.checkRangeIndexes(2, 1, 3));
        // checkNoNulls looks at the first 2 entries and names the index of the null.
        fails(NullPointerException.class, "at index 1", () -> CommonUtils.checkNoNulls(2, new Object[] {"a", null}));
    }

    @Test
    public void lenientFormatFillsPlaceholdersAndKeepsTheRest() {
        Object broken = new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException();
            }
        };
        // A placeholder without an argument stays as a literal %s.
        assertEquals("a 1 b %s", CommonUtils.formatMessage("a %s b %s", 1));
        // Surplus arguments are appended in square brackets: one placeholder and three arguments
        // give x 1 [2, null].
        assertEquals("x 1 [2, null]", CommonUtils.formatMessage("x %s", 1, 2, null));
        // An exception thrown by toString does not escape; its slot is filled with text ending in
        // the exception class.
        assertTrue(CommonUtils.formatMessage("%s", broken).endsWith(" threw java.lang.IllegalStateException>"));
    }

    @Test
    public void systemPropertyLongIsParsedAndRangeChecked() {
        String name = "seldatro.test.long";
        try {
            // With the property unset, the default 7 comes back even though it lies outside
            // 10..20, so the range applies only to a value that is set.
            assertEquals(7, CommonUtils.getSystemPropertyLong(name, 7, 10, 20));
            System.setProperty(name, String.valueOf(Long.MIN_VALUE));
            // Long.MIN_VALUE parses, so the most negative value survives parsing.
            assertEquals(Long.MIN_VALUE, CommonUtils.getSystemPropertyLong(name, 0, Long.MIN_VALUE, 0));
            System.setProperty(name, "+15");
            // A leading plus sign is accepted.
            assertEquals(15, CommonUtils.getSystemPropertyInt(name, 1, 0, 0, 12));
            // Rejected values: one past Long.MAX_VALUE, a lone minus, trailing letters and the
            // empty string.
            for (String bad : new String[] {"9223372036854775808", "-", "1x", ""}) {
                System.setProperty(name, bad);
                fails(IllegalStateException.class, "System property '" + name + "' has unrecognized value '" + bad + "'",
                    () -> CommonUtils.getSystemPropertyLong(name, 0, Long.MIN_VALUE, Long.MAX_VALUE));
            }
            System.setProperty(name, "21");
            // 21 is one above the upper bound 20; the message gives the range and the raw value.
            fails(IllegalStateException.class, "System property '" + name + "' should be in range 10..20, but is '21'",
                () -> CommonUtils.getSystemPropertyLong(name, 7, 10, 20));
        } finally {
            // Clearing in finally keeps the property from leaking into later tests in the same
            // JVM.
            System.clearProperty(name);
        }
    }

    @Test
    public void modelStatsAreWrittenAsFieldsOneToFour() throws Exception {
        List<String> written = new ArrayList<>();
        // The one-element array lets the lambda return its own context, so chained calls keep
        // writing to the same list.
        app.encoding.EncoderContext[] context = new app.encoding.EncoderContext[1];
        context[0] = (field, value) -> {
            written.add(field.number + " " + field.name + "=" + value);
            return context[0];
        };
        ModelStatsEncoder.INSTANCE.encode(new ModelStats(256, 1500L, 3, true), context[0]);
        // Each entry pairs a field number and name with a value, fixing the order 1 to 4 and which
        // constructor argument lands in each field.
        assertEquals(Arrays.asList("1 supportedFormats=256", "2 durationMs=1500", "3 errorCode=3", "4 allowManualInput=true"), written);
    }
}
