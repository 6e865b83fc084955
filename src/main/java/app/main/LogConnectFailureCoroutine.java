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
import app.model.LocationInfo;
import app.suspension.SuspendState;

/** Reports a `connect_failure` analytics event with reason `activation_required`. */
public final class LogConnectFailureCoroutine extends SuspendingBlock implements Function2 {
    public final MainActivity activity;
    public final LocationInfo location;

    public LogConnectFailureCoroutine(MainActivity activity, LocationInfo locationInfo, ContinuationHandle continuation) {
        super(continuation);
        this.activity = activity;
        this.location = locationInfo;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        // The value argument is ignored. The new instance reuses the captured location.
        return new LogConnectFailureCoroutine(activity, location, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogConnectFailureCoroutine) create((TaskScope) scope, (ContinuationHandle) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultUtils.throwOnFailure(result);
        MainActivity activity = this.activity;
            VpnAnalytics analytics = activity.serverCache;
            // The analytics instance is read from serverCache. If it is null, the call throws and
            // nothing is reported.
            if (analytics == null) {
                Checks.throwUninitializedProperty("analytics");
                throw null;
            }
            // location must be non-null, because its id is read without a check.
            analytics.trackEvent("connect_failure", this.location.id, "activation_required");
        return UnitValue.INSTANCE;
    }
}
