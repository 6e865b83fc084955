/*
 * Drives one WireGuard tunnel through GoBackend. The same TunnelAdapter is passed on every call,
 * so connect, disconnect and currentState all address one tunnel, and its state changes reach the
 * callback given at construction.
 */
package app.vpn;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import java.io.ByteArrayInputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class WireGuardController {

    public final GoBackend backend;
    public final TunnelAdapter tunnel;

    public WireGuardController(Context ctx, Function1 onStateChange) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        // The backend gets the application context, not the context passed in.
        this.backend = new GoBackend(ctx.getApplicationContext());
        this.tunnel = new TunnelAdapter(onStateChange);
    }

    public final void connect(String rawConfig) throws Exception {
        Intrinsics.checkNotNullParameter(rawConfig, "rawConfig");
        // The config text is encoded as UTF-8 and parsed before the tunnel is touched, so a parse
        // error propagates and setState is never called.
        byte[] bytes = rawConfig.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        Config cfg = Config.parse(new ByteArrayInputStream(bytes));
        this.backend.setState(this.tunnel, Tunnel.State.UP, cfg);
    }

    public final void disconnect() throws Exception {
        this.backend.setState(this.tunnel, Tunnel.State.DOWN, null);
    }

    public final Tunnel.State currentState() {
        Tunnel.State s = this.backend.getState(this.tunnel);
        Intrinsics.checkNotNullExpressionValue(s, "getState(...)");
        return s;
    }

}
