package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import app.continuations.ContinuationHandle;
import app.core.UnitValue;
import app.coroutines.SuspendingBlock;
import app.async.TaskScope;
import app.encoding.Checks;
import app.encoding.ResultUtils;
import app.functions.Function2;
import app.model.LocationInfo;
import app.suspension.SuspendState;

/** Reports a `disconnect` analytics event for the selected server. */
public final class LogDisconnectCoroutine extends SuspendingBlock implements Function2 {
    public final MainActivity activity;

    public LogDisconnectCoroutine(MainActivity activity, ContinuationHandle continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        return new LogDisconnectCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke builds a fresh instance and runs it at once with a Unit result.
        return ((LogDisconnectCoroutine) create((TaskScope) scope, (ContinuationHandle) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(result);
        MainActivity activity = this.activity;
            VpnAnalytics analytics = activity.serverCache;
            // The analytics instance is read from serverCache. If it is null, the call throws
            // instead of reporting.
            if (analytics == null) {
                Checks.throwUninitializedProperty("analytics");
                throw null;
            }
            LocationInfo locationInfo = activity.selectedServer;
            // The server id is null when no server is selected. No reason is sent.
            analytics.trackEvent("disconnect", locationInfo != null ? locationInfo.id : null, null);
        return UnitValue.INSTANCE;
    }
}
