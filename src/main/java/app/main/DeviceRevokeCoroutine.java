package app.main;

import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.continuation.TaskContinuation;
import app.coroutines.Scope;
import app.encoding.Checks;
import app.encoding.ResultChecks;
import app.functions.TwoArgFunction;
import app.intrinsics.SuspendState;
import app.lambdas.SuspendBlock;
import app.model.AccountInfo;
import app.results.ConnectFailure;
import app.results.Outcome;
import app.results.VoidResult;

/**
 * Reports the result of revoking a device back on the activity. result is either an AccountInfo or
 * a ConnectFailure, from which Outcome.exceptionOrNull recovers the error. The body runs to the
 * end without suspending.
 */
public final class DeviceRevokeCoroutine extends SuspendBlock implements TwoArgFunction {
    public final Object result;
    public final MainActivity activity;

    public DeviceRevokeCoroutine(Object obj, MainActivity mainActivity, TaskContinuation continuation) {
        super(continuation);
        this.result = obj;
        this.activity = mainActivity;
    }

    @Override
    public final TaskContinuation create(Object obj, TaskContinuation continuation) {
        return new DeviceRevokeCoroutine(this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeviceRevokeCoroutine) create((Scope) scope, (TaskContinuation) continuation)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState state = SuspendState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        // On success the revoked toast comes first, then the subscription view is refreshed with
        // the returned account.
        if (!(value instanceof ConnectFailure)) {
            Toast.makeText(mainActivity, R.string.device_revoked, 0).show();
            MainActivity.showSubscriptionInfo(mainActivity, (AccountInfo) value);
        }
        // On failure the error's message is shown. If the error has no message, the generic
        // operation-failed text is used instead.
        Throwable error = Outcome.exceptionOrNull(value);
        if (error != null) {
            String message = error.getMessage();
            if (message == null) {
                message = mainActivity.getString(R.string.operation_failed);
                Checks.checkNotNullExpressionValue(message, "getString(...)");
            }
            int page = MainActivity.defaultPage;
            mainActivity.showError(message);
        }
        return VoidResult.INSTANCE;
    }
}
