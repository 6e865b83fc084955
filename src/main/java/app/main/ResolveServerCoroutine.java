/*
 * Coroutine body that measures one location's endpoint with MainActivity.pingHost and returns the
 * pair of the location's id and that result, without suspending. invoke builds a copy bound to the
 * same activity and location and runs it with Unit.
 */
package app.main;

import com.seldatro.vpn.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import app.model.LocationInfo;

/** Measures one server's ping and pairs it with the server id. */
public final class ResolveServerCoroutine extends ContinuationImpl implements Function2 {
    public final LocationInfo location;
    public final MainActivity activity;

    public ResolveServerCoroutine(MainActivity activity, LocationInfo locationInfo, Continuation continuation) {
        super(continuation);
        this.location = locationInfo;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument is ignored; the copy reuses location and activity.
        LocationInfo locationInfo = this.location;
        return new ResolveServerCoroutine(this.activity, locationInfo, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResolveServerCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The id comes first in the Pair so callers can key the measurement by server. pingHost is
        // called directly, on whatever thread executes this body.
        return new Pair(this.location.id, this.activity.pingHost(this.location.endpoint));
    }
}
