package app.main;

import com.seldatro.vpn.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Frame that carries the result and state label of MainActivity.waitForConnectivity between
 * resumptions.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public MainActivity currentActivity;
    public final MainActivity activity;
    /** The value passed to invokeSuspend. */
    public Object result;
    /** Coroutine state label; invokeSuspend sets its sign bit. */
    public int label;

    public ConnectContinuation(MainActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Each resume re-enters waitForConnectivity with this same frame. result and label are the
        // only state kept between entries.
        this.label |= Integer.MIN_VALUE;
        return this.activity.waitForConnectivity(this);
    }
}
