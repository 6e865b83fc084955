/*
 * Executes each task either on a newly started thread, for mode 0, or synchronously on the calling
 * thread for any other mode value.
 */
package app.vpn;

import java.util.concurrent.Executor;

public final class ThreadOrDirectExecutor implements Executor {
    public final int mode;

    public ThreadOrDirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                new Thread(runnable).start();
                break;
            default:
                runnable.run();
                break;
        }
    }
}
