package app.main;

import android.app.AlertDialog;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.Unit;

/**
 * Shows a finished diagnostics report in place of the running dialog. The body runs to the end
 * without suspending.
 */
public final class DiagnosticsResultCoroutine extends ContinuationImpl implements Function2 {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final String message;

    public DiagnosticsResultCoroutine(AlertDialog alertDialog, MainActivity mainActivity, String message, Continuation continuation) {
        super(continuation);
        this.dialog = alertDialog;
        this.activity = mainActivity;
        this.message = message;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DiagnosticsResultCoroutine(this.dialog, this.activity, this.message, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DiagnosticsResultCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The progress dialog is dismissed first, so only the result dialog remains on screen.
        this.dialog.dismiss();
        MainActivity mainActivity = this.activity;
        // The neutral button hands the same message text to DialogClickHandler action 1 for
        // copying.
        new AlertDialog.Builder(mainActivity).setTitle(R.string.diagnostics_result).setMessage(this.message).setPositiveButton(R.string.close, null).setNeutralButton(R.string.copy_result, new DialogClickHandler(1, mainActivity, this.message)).show();
        return Unit.INSTANCE;
    }
}
