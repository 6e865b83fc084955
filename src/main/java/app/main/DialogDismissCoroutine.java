package app.main;

import android.app.AlertDialog;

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
 * Finishes a loading step. It closes the loading dialog, then shows either the returned
 * AccountInfo or the error. Unlike the revoke variant, success shows no toast.
 */
public final class DialogDismissCoroutine extends ContinuationImpl implements Function2 {
    public final AlertDialog loading;
    public final Object result;
    public final MainActivity activity;

    public DialogDismissCoroutine(AlertDialog alertDialog, Object obj, MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.loading = alertDialog;
        this.result = obj;
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DialogDismissCoroutine(this.loading, this.result, this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DialogDismissCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons state = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Dismissed before either branch, so the loading dialog never stays up, even on failure.
        this.loading.dismiss();
        Object value = this.result;
        MainActivity mainActivity = this.activity;
        int marker = Outcome.initMarker;
        // result is either an AccountInfo or a Result.Failure holding the error.
        if (!(value instanceof Result.Failure)) {
            mainActivity.showSubscriptionInfo((AccountInfo) value);
        }
        Throwable error = Outcome.exceptionOrNull(value);
        // A failure without a message falls back to the generic operation-failed text.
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
