// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.moduleinstall;

import android.content.Context;

import app.apicall.ApiCallBuilder;
import app.tasks.PendingTask;

public final class ModuleInstaller {
    public ModuleInstaller(Context context) {
    }

    /** There is no Play services process to run the call in: the task fails at once. */
    public PendingTask runTask(int kind, ApiCallBuilder call) {
        PendingTask task = new PendingTask();
        task.setException(new IllegalStateException("Google Play services module install cannot be reached in this build"));
        return task;
    }
}
