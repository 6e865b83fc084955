package app.main;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.async.TaskScope;
import app.continuations.ContinuationHandle;
import app.core.UnitValue;
import app.coroutines.SuspendingBlock;
import app.encoding.Checks;
import app.encoding.ResultUtils;
import app.functions.Function2;
import app.suspension.SuspendState;

/** Disconnect threw: shows its message (or a generic one) and resets the connecting state. */
public final class ShowDisconnectErrorCoroutine extends SuspendingBlock implements Function2 {
    public final MainActivity activity;
    public final Throwable error;

    public ShowDisconnectErrorCoroutine(MainActivity activity, Throwable error, ContinuationHandle continuation) {
        super(continuation);
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new ShowDisconnectErrorCoroutine(activity, error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ShowDisconnectErrorCoroutine) create((TaskScope) scope, (ContinuationHandle) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        String message = error.getMessage();
        // An exception without a message falls back to the generic disconnect_failed text.
        if (message == null) {
            message = activity.getString(R.string.disconnect_failed);
            Checks.checkNotNullExpressionValue(message, "getString(...)");
        }
        MainActivity activity = this.activity;
        activity.showError(message);
        // The connecting state is cleared after the error is shown, so the UI does not stay in
        // connecting.
        activity.setConnecting(null, false);
        return UnitValue.INSTANCE;
    }
}
