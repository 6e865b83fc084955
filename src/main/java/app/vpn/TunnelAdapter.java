/*
 * Tunnel identity handed to the WireGuard backend. It reports a fixed name and passes each
 * non-null state change to the listener given at construction.
 */
package app.vpn;

import com.wireguard.android.backend.Tunnel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TunnelAdapter implements Tunnel {

    public final Function1 listener;

    public TunnelAdapter(Function1 listener) {

        this.listener = listener;
    }

    @Override
    public final String getName() {
        return "example_vpn";
    }

    @Override
    public final void onStateChange(Tunnel.State newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        this.listener.invoke(newState);
    }

}
