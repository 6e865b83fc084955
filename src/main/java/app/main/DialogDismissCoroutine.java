package app.main;

import android.app.AlertDialog;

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
 * Finishes a loading step. It closes the loading dialog, then shows either the returned
 * AccountInfo or the error. Unlike the revoke variant, success shows no toast.
 */
public final class DialogDismissCoroutine extends SuspendBlock implements TwoArgFunction {
    public final AlertDialog loading;
    public final Object result;
    public final MainActivity activity;

    public DialogDismissCoroutine(AlertDialog alertDialog, Object obj, MainActivity mainActivity, TaskContinuation continuation) {
        super(continuation);
        this.loading = alertDialog;
        this.result = obj;
        this.activity = mainActivity;
    }

    @Override
    public final TaskContinuation create(Object obj, TaskContinuation continuation) {
        return new DialogDismissCoroutine(this.loading, this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DialogDismissCoroutine) create((Scope) scope, (TaskContinuation) continuation)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState state = SuspendState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        // Dismissed before either branch, so the loading dialog never stays up, even on failure.
        this.loading.dismiss();
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        // result is either an AccountInfo or a ConnectFailure holding the error.
        if (!(value instanceof ConnectFailure)) {
            MainActivity.showSubscriptionInfo(mainActivity, (AccountInfo) value);
        }
        Throwable error = Outcome.exceptionOrNull(value);
        // A failure without a message falls back to the generic operation-failed text.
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
