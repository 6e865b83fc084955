// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.scanflow;

import app.scanner.ScannerClient;
import app.tasks.PendingTask;
import app.tasks.SuccessContinuationListener;

/** Would open Play services' scanner screen once the module is available; none is reachable here. */
public final class ScanStarter implements SuccessContinuationListener.Continuation {
    public ScanStarter(ScannerClient client) {
    }

    @Override
    public PendingTask then(Object availability) {
        PendingTask task = new PendingTask();
        task.setException(new IllegalStateException("Google Play services' code scanner cannot be reached in this build"));
        return task;
    }
}
