package app.main;

import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.model.AccountInfo;
import kotlin.Result;
import app.results.Outcome;
import kotlin.Unit;

/**
 * Reports the result of revoking a device back on the activity. result is either an AccountInfo or
 * a Result.Failure, from which Outcome.exceptionOrNull recovers the error. The body runs to the
 * end without suspending.
 */
public final class DeviceRevokeCoroutine extends ContinuationImpl implements Function2 {
    public final Object result;
    public final MainActivity activity;

    public DeviceRevokeCoroutine(Object obj, MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.result = obj;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeviceRevokeCoroutine(this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeviceRevokeCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        // On success the revoked toast comes first, then the subscription view is refreshed with
        // the returned account.
        if (!(value instanceof Result.Failure)) {
            Toast.makeText(mainActivity, R.string.device_revoked, 0).show();
            mainActivity.showSubscriptionInfo((AccountInfo) value);
        }
        // On failure the error's message is shown. If the error has no message, the generic
        // operation-failed text is used instead.
        Throwable error = Outcome.exceptionOrNull(value);
        if (error != null) {
            String message = error.getMessage();
            if (message == null) {
                message = mainActivity.getString(R.string.operation_failed);
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            }
            int page = MainActivity.defaultPage;
            mainActivity.showError(message);
        }
        return Unit.INSTANCE;
    }
}
