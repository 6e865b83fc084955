package app.tasks;

/**
 * Listens on a source task: on its success runs the continuation on the executor and completes
 * task with the outcome of the task the continuation returns; a failure (of the source, of the
 * continuation or of its task) completes task with that exception.
 */
public final class SuccessContinuationListener implements PendingTask.Listener {
    public interface Continuation {
        PendingTask then(Object result) throws Exception;
    }

    private final TaskExecutor executor;
    private final Continuation continuation;
    private final PendingTask task;

    public SuccessContinuationListener(TaskExecutor executor, Continuation continuation, PendingTask task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public void onComplete(PendingTask source) {
        if (source.exception != null) {
            task.setException(source.exception);
            return;
        }
        executor.execute(() -> {
            PendingTask next;
            try {
                next = continuation.then(source.result);
                if (next == null) throw new NullPointerException("Continuation returned no task");
            } catch (Exception e) {
                task.setException(e);
                return;
            }
            synchronized (next) {
                next.listeners.add(done -> {
                    if (done.exception != null) task.setException(done.exception);
                    else task.setResult(done.result);
                });
            }
            next.dispatchIfComplete();
        });
    }
}
