/*
 * Runs once a round of pings is done. It replaces the activity's latency cache with the new
 * results, clears the in-progress flag, restores the fastest button text and refreshes the lists.
 * When asked to select, it keeps servers that are usable now and have a ping, picks the lowest
 * ping, and either selects that server with a toast or shows a ping failure error. No step
 * suspends.
 */
package app.main;

import android.widget.TextView;
import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.storage.ActivationStore;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import app.model.LocationInfo;

/** Stores the finished ping results, resets the fastest button, refreshes lists and optionally selects the lowest-ping server. */
public final class SelectFastestServerCoroutine extends ContinuationImpl implements Function2 {
    public final MainActivity activity;
    /**
     * Maps server id to ping, and is copied into latencyCache. The selection reads these values as
     * numbers, so each non-null value must be a Number.
     */
    public final Map serverPings;
    public final boolean selectFastest;

    public SelectFastestServerCoroutine(MainActivity activity, Map serverPings, boolean selectFastest, Continuation continuation) {
        super(continuation);
        this.activity = activity;
        this.serverPings = serverPings;
        this.selectFastest = selectFastest;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SelectFastestServerCoroutine(activity, serverPings, selectFastest, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SelectFastestServerCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
            // Clearing before putAll drops pings of servers missing from this round, so only fresh
            // results are used below.
            activity.latencyCache.clear();
            Map latencyCache = activity.latencyCache;
            latencyCache.putAll(this.serverPings);
            activity.pingInProgress = false;
            ((TextView) activity.findViewById(R.id.fastestButton)).setText(R.string.measure_fastest);
            // Lists are refreshed before the optional selection, whether or not a server is then
            // chosen.
            activity.refreshLists();
            if (this.selectFastest) {
                Iterable iterable = activity.servers;
                ArrayList arrayList = new ArrayList();
                for (Object server : iterable) {
                    boolean available = true;
                    // A server needing activation is kept only while activationStore holds a
                    // token. activationStore is read only for such servers, so an unset store
                    // throws only when one is present.
                    if (((LocationInfo) server).requiresActivation) {
                        ActivationStore activationStore = activity.activationStore;
                        if (activationStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("activationStore");
                            throw null;
                        }
                        if (activationStore.readToken() == null) {
                            available = false;
                        }
                    }
                    if (available) {
                        arrayList.add(server);
                    }
                }
                ArrayList withPing = new ArrayList();
                for (Object server : arrayList) {
                    // A server is a candidate only if the cache holds a non-null ping for its id.
                    if (latencyCache.get(((LocationInfo) server).id) != null) {
                        withPing.add(server);
                    }
                }
                // Linear minimum search. The comparison is strict, so on a tie the earlier server
                // stays: pings 80, 45, 45 pick the second server. With one candidate it is taken
                // without reading its ping.
                Iterator it = withPing.iterator();
                Object fastestServer = null;
                if (it.hasNext()) {
                    Object fastest = it.next();
                    if (it.hasNext()) {
                        Object fastestPing = latencyCache.get(((LocationInfo) fastest).id);
                        Intrinsics.checkNotNull(fastestPing);
                        long fastestMs = ((Number) fastestPing).longValue();
                        do {
                            Object candidate = it.next();
                            Object candidatePing = latencyCache.get(((LocationInfo) candidate).id);
                            Intrinsics.checkNotNull(candidatePing);
                            long candidateMs = ((Number) candidatePing).longValue();
                            if (fastestMs > candidateMs) {
                                fastest = candidate;
                                fastestMs = candidateMs;
                            }
                        } while (it.hasNext());
                    }
                    fastestServer = fastest;
                }
                LocationInfo locationInfo = (LocationInfo) fastestServer;
                // When no usable server has a ping, an error shows ping_failed and nothing is
                // selected.
                if (locationInfo == null) {
                    String string = activity.getString(R.string.ping_failed);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    activity.showError(string);
                } else {
                    activity.selectServer(locationInfo);
                    // The ping shown is read from the fresh results.
                    Toast.makeText(activity, activity.getString(R.string.fastest_selected, activity.getServerCountry(locationInfo), latencyCache.get(locationInfo.id)), Toast.LENGTH_LONG).show();
                }
            }
        return Unit.INSTANCE;
    }
}
