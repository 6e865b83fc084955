/*
 * Coroutine body that reports a single connect_failure analytics event with reason configuration
 * for the given location, then returns Unit without suspending. invoke creates a new instance from
 * the stored activity and location and runs invokeSuspend on it with Unit.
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

/** Reports a `connect_failure` analytics event with reason `configuration`. */
public final class LogConfigFailureCoroutine extends ContinuationImpl implements Function2 {
    public final MainActivity activity;
    /**
     * Supplies the id sent with the event. It must be non-null, since its id is read without a
     * check.
     */
    public final LocationInfo location;

    public LogConfigFailureCoroutine(MainActivity activity, LocationInfo locationInfo, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.location = locationInfo;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LogConfigFailureCoroutine(activity, location, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogConfigFailureCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result is rethrown before anything is reported.
        ResultKt.throwOnFailure(result);
            VpnAnalytics analytics = activity.analytics;
            // The analytics instance is activity.analytics. If it is null, the call throws and
            // the failure is not reported.
            if (analytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("analytics");
                throw null;
            }
            // Arguments in order: event name, the location's id, then the failure reason.
            analytics.trackEvent("connect_failure", this.location.id, "configuration");
        return Unit.INSTANCE;
    }
}
