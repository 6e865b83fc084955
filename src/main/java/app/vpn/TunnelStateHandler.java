/*
 * Backend state callback that forwards each non-null new state to the service's main handler as an
 * ActionRunnable with code 5, so the state is handled there rather than on the calling thread.
 */
package app.vpn;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.vpn.QuickSettingsTileService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TunnelStateHandler extends Lambda implements Function1 {

    public final QuickSettingsTileService service;

    public TunnelStateHandler(QuickSettingsTileService service) {

        super(1);
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        Tunnel.State newState = (Tunnel.State) obj;
        Intrinsics.checkNotNullParameter(newState, "state");
        QuickSettingsTileService s = this.service;
        s.mainHandler.post(new ActionRunnable(s, 5, newState));
        return Unit.INSTANCE;
    }
}
