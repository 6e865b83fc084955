/*
 * Coroutine body that sends one analytics heartbeat with the flag true through the activity's
 * VpnAnalytics and finishes without suspending. invoke builds a fresh instance bound to the same
 * activity and runs its body with Unit.
 */
package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/** Calls the analytics heartbeat with `true`. */
public final class EnableAnalyticsCoroutine extends ContinuationImpl implements Function2
{
    public final MainActivity activity;

    public EnableAnalyticsCoroutine(final MainActivity activity, final Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    /**
     * The value argument is ignored; only the activity is carried over into the new frame.
     */
    public final Continuation create(final Object value, final Continuation continuation) {
        return new EnableAnalyticsCoroutine(this.activity, continuation);
    }

    public final Object invoke(final Object scope, final Object completion) {
        return ((EnableAnalyticsCoroutine)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(final Object result) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown before any work is done.
        ResultKt.throwOnFailure(result);
        final MainActivity activity = this.activity;
            final VpnAnalytics serverCache = activity.analytics;
            // An unset analytics field throws instead of sending, so this must run only after
            // MainActivity has assigned analytics.
            if (serverCache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("analytics");
                throw null;
            }
            serverCache.sendHeartbeat(true);
        return Unit.INSTANCE;
    }
}
