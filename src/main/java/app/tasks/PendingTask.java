package app.tasks;

import java.util.ArrayList;
import java.util.List;

/** A task that completes once, with a result or an exception; each listener runs once it is complete. */
public final class PendingTask {
    /** Told once the task is complete. */
    public interface Listener {
        void onComplete(PendingTask task);
    }

    public interface SuccessListener {
        void onSuccess(Object result);
    }

    public final List<Listener> listeners = new ArrayList<>();
    private boolean complete;
    Object result;
    Exception exception;

    public void setResult(Object result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(Object result, Exception exception) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        dispatchIfComplete();
    }

    /** Runs, and removes, the listeners added so far when the task is complete; otherwise does nothing. */
    public void dispatchIfComplete() {
        List<Listener> ready;
        synchronized (this) {
            if (!complete) return;
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : ready) listener.onComplete(this);
    }

    public void addOnSuccessListener(TaskExecutor executor, SuccessListener listener) {
        synchronized (this) {
            listeners.add(task -> {
                if (task.exception == null) executor.execute(() -> listener.onSuccess(task.result));
            });
        }
        dispatchIfComplete();
    }

    /** The failure listener runs on the main thread. */
    public void addOnFailureListener(FailureListener listener) {
        synchronized (this) {
            listeners.add(task -> {
                if (task.exception != null) TaskExecutors.MAIN_THREAD.execute(() -> listener.onFailure(task.exception));
            });
        }
        dispatchIfComplete();
    }
}
