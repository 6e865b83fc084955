/*
 * Adapts a Kotlin function to a scan task's success callback, passing the result through unchanged
 * and ignoring what the function returns.
 */
package app.listeners;

import app.tasks.PendingTask;
import kotlin.jvm.functions.Function1;

/** Hands a successful scan's result to the function. */
public final class ScanSuccessListener implements PendingTask.SuccessListener {
    private final Function1<Object, ?> function;

    public ScanSuccessListener(Function1<Object, ?> function) {
        this.function = function;
    }

    @Override
    public void onSuccess(Object result) {
        function.invoke(result);
    }
}
