package app.main;

import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.Result;
import app.results.Outcome;
import kotlin.Unit;

/**
 * Reports the outcome of a server switch. result is a Boolean on success, or a Result.Failure
 * holding the error. The body runs to the end without suspending.
 */
public final class ServerSwitchCoroutine extends ContinuationImpl implements Function2 {
    public final Object result;
    public final MainActivity activity;

    public ServerSwitchCoroutine(Object result, MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.result = result;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ServerSwitchCoroutine(this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServerSwitchCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        if (!(value instanceof Result.Failure)) {
            // true means the server was switched automatically and is announced with a long toast.
            // The exit IP is refreshed on every success, switched or not.
            if (((Boolean) value).booleanValue()) {
                Toast.makeText(mainActivity, R.string.server_switched_automatically, Toast.LENGTH_LONG).show();
            }
            mainActivity.refreshExitIp();
        }
        Throwable error = Outcome.exceptionOrNull(value);
        // Failure uses the connection-failed text as its fallback, unlike the account coroutines.
        // After the error is shown, it also resets the connecting state.
        if (error != null) {
            String message = error.getMessage();
            if (message == null) {
                message = mainActivity.getString(R.string.connection_failed);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            }
            mainActivity.showError(message);
            mainActivity.setConnecting(null, false);
        }
        return Unit.INSTANCE;
    }
}
