/*
 * Coroutine body that reports one disconnect analytics event for whatever server the activity has
 * selected at the moment it runs, then returns Unit without suspending. invoke makes a fresh
 * instance bound to the same activity and runs it with Unit.
 */
package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import app.model.LocationInfo;

/** Reports a `disconnect` analytics event for the selected server. */
public final class LogDisconnectCoroutine extends ContinuationImpl implements Function2 {
    public final MainActivity activity;

    public LogDisconnectCoroutine(MainActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Only the activity is carried into the new frame; the value argument is not used.
        return new LogDisconnectCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogDisconnectCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed result before reporting.
        ResultKt.throwOnFailure(result);
            VpnAnalytics analytics = activity.analytics;
            // The analytics instance is activity.analytics. If it is null, the call throws
            // instead of reporting.
            if (analytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("analytics");
                throw null;
            }
            // selectedServer is read when the body runs, not when the coroutine is created. With
            // none selected the event carries a null id, and the reason argument is always null.
            LocationInfo locationInfo = activity.selectedServer;
            analytics.trackEvent("disconnect", locationInfo != null ? locationInfo.id : null, null);
        return Unit.INSTANCE;
    }
}
