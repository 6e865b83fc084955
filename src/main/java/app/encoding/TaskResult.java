package app.encoding;

/** The result type TaskCallback.onResult receives; it carries nothing of its own. */
public class TaskResult {
}
