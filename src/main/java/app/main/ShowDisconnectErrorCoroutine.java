/*
 * Coroutine body run after a disconnect attempt threw. It shows the throwable's message, or the
 * disconnect_failed string when there is none, and then clears the activity's connecting state.
 * invoke builds a fresh instance with the same activity and error and runs it with Unit.
 */
package app.main;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;

/** Disconnect threw: shows its message (or a generic one) and resets the connecting state. */
public final class ShowDisconnectErrorCoroutine extends ContinuationImpl implements Function2 {
    public final MainActivity activity;
    public final Throwable error;

    public ShowDisconnectErrorCoroutine(MainActivity activity, Throwable error, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Ignores value; the copy keeps activity and error.
        return new ShowDisconnectErrorCoroutine(activity, error, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ShowDisconnectErrorCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String message = error.getMessage();
        if (message == null) {
            message = activity.getString(R.string.disconnect_failed);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        activity.showError(message);
        // Runs after the error is shown, so the state is cleared whichever message was used.
        activity.setConnecting(null, false);
        return Unit.INSTANCE;
    }
}
