/*
 * Runs commands; PendingTask places success listeners and continuations on one of these.
 */
package app.tasks;

public interface TaskExecutor {
    void execute(Runnable command);
}
