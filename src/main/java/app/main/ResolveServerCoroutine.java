package app.main;

import com.seldatro.vpn.MainActivity;

import app.async.TaskScope;
import app.continuations.ContinuationHandle;
import app.core.UnitValue;
import app.core.ValuePair;
import app.coroutines.SuspendingBlock;
import app.encoding.ResultUtils;
import app.functions.Function2;
import app.model.LocationInfo;
import app.suspension.SuspendState;

/** Measures one server's ping and pairs it with the server id. */
public final class ResolveServerCoroutine extends SuspendingBlock implements Function2 {
    public final LocationInfo location;
    public final MainActivity activity;

    public ResolveServerCoroutine(MainActivity activity, LocationInfo locationInfo, ContinuationHandle continuation) {
        super(continuation);
        this.location = locationInfo;
        this.activity = activity;
    }

    @Override
    public final ContinuationHandle create(Object value, ContinuationHandle continuation) {
        // The value argument is ignored. The copy keeps the same location and activity.
        LocationInfo locationInfo = this.location;
        return new ResolveServerCoroutine(this.activity, locationInfo, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResolveServerCoroutine) create((TaskScope) scope, (ContinuationHandle) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultUtils.throwOnFailure(result);
        // The ping is measured against the address, but the pair is keyed by id. This is why the
        // results map is looked up by server id.
        return new ValuePair(this.location.id, MainActivity.measurePing(this.activity, this.location.address));
    }
}
