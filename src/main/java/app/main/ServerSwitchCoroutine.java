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
import app.results.ConnectFailure;
import app.results.Outcome;
import app.results.VoidResult;

/**
 * Reports the outcome of a server switch. result is a Boolean on success, or a ConnectFailure
 * holding the error. The body runs to the end without suspending.
 */
public final class ServerSwitchCoroutine extends SuspendBlock implements TwoArgFunction {
    public final Object result;
    public final MainActivity activity;

    public ServerSwitchCoroutine(Object obj, MainActivity mainActivity, TaskContinuation continuation) {
        super(continuation);
        this.result = obj;
        this.activity = mainActivity;
    }

    @Override
    public final TaskContinuation create(Object obj, TaskContinuation continuation) {
        return new ServerSwitchCoroutine(this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServerSwitchCoroutine) create((Scope) scope, (TaskContinuation) continuation)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState state = SuspendState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        if (!(value instanceof ConnectFailure)) {
            // true means the server was switched automatically and is announced with a long toast.
            // The exit IP is refreshed on every success, switched or not.
            if (((Boolean) value).booleanValue()) {
                Toast.makeText(mainActivity, R.string.server_switched_automatically, 1).show();
            }
            int page = MainActivity.defaultPage;
            mainActivity.refreshExitIp();
        }
        Throwable error = Outcome.exceptionOrNull(value);
        // Failure uses the connection-failed text as its fallback, unlike the account coroutines.
        // After the error is shown, it also resets the connecting state.
        if (error != null) {
            String message = error.getMessage();
            if (message == null) {
                message = mainActivity.getString(R.string.connection_failed);
                Checks.checkNotNullExpressionValue(message, "getString(...)");
            }
            int page = MainActivity.defaultPage;
            mainActivity.showError(message);
            mainActivity.setConnecting(null, false);
        }
        return VoidResult.INSTANCE;
    }
}
