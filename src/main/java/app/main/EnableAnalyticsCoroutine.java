package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import app.async.TaskScope;
import app.continuations.ContinuationHandle;
import app.core.UnitValue;
import app.coroutines.SuspendingBlock;
import app.encoding.Checks;
import app.encoding.ResultUtils;
import app.functions.Function2;
import app.suspension.SuspendState;

/** Calls the analytics heartbeat with `true`. */
public final class EnableAnalyticsCoroutine extends SuspendingBlock implements Function2
{
    public final MainActivity activity;

    public EnableAnalyticsCoroutine(final MainActivity activity, final ContinuationHandle continuation) {
        super(continuation);
        this.activity = activity;
    }

    public final ContinuationHandle create(final Object value, final ContinuationHandle continuation) {
        return new EnableAnalyticsCoroutine(this.activity, continuation);
    }

    public final Object invoke(final Object scope, final Object completion) {
        // Each invoke builds a fresh instance and runs it at once with a Unit result.
        return ((EnableAnalyticsCoroutine)this.create((TaskScope)scope, (ContinuationHandle)completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    public final Object invokeSuspend(final Object result) {
        final SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultUtils.throwOnFailure(result);
        final MainActivity activity = this.activity;
            final VpnAnalytics serverCache = activity.serverCache;
            // The analytics instance is read from serverCache. If it is null, the call throws
            // before any heartbeat is sent.
            if (serverCache == null) {
                Checks.throwUninitializedProperty("analytics");
                throw null;
            }
            // The heartbeat is always sent with true from here.
            serverCache.sendHeartbeat(true);
        return UnitValue.INSTANCE;
    }
}
