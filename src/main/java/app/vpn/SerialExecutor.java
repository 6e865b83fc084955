/*
 * Runs submitted tasks one at a time, in submission order, on the wrapped executor. Each task is
 * wrapped so that, when it ends, it calls runNext to hand on the next one. Here active is non-null
 * while a task runs, and lock guards both it and tasks.
 */
package app.vpn;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final Object lock = new Object();
    public final ArrayDeque tasks = new ArrayDeque();
    public final Executor delegate;
    public Runnable active;

    public SerialExecutor(ThreadOrDirectExecutor delegate) {
        this.delegate = delegate;
    }

    public final void runNext() {
        synchronized (lock) {
            Runnable next = (Runnable) tasks.poll();
            active = next;
            if (next != null) {
                delegate.execute(next);
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (lock) {
            tasks.add(new ActionRunnable(this, 0, runnable));
            // Only an idle executor starts work here; otherwise the running task's wrapper will
            // reach this one.
            if (active == null) {
                runNext();
            }
        }
    }
}
