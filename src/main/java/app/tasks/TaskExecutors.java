/*
 * Provides the main-thread executor: each command is queued on the main looper and runs later, not
 * inline.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskExecutors {
    /** Posts each command to the main looper. */
    public static final TaskExecutor MAIN_THREAD = new TaskExecutor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Private so the class holds only its static executor.
     */
    private TaskExecutors() {
    }
}
