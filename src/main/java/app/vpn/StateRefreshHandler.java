/*
 * Tunnel-state callback that ignores which state arrived, beyond requiring it to be non-null, and
 * asks TileUpdater to refresh the tile with the stored context.
 */
package app.vpn;

import android.content.Context;

import com.wireguard.android.backend.Tunnel;

import app.encoding.TileUpdater;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StateRefreshHandler extends Lambda implements Function1 {

    public final Context context;

    public StateRefreshHandler(Context context) {

        super(1);
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {

        Intrinsics.checkNotNullParameter((Tunnel.State) obj, "it");
        TileUpdater.requestUpdate(this.context);
        return Unit.INSTANCE;
    }
}
