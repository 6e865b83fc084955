package app.vpn2;

import android.content.Context;

import com.wireguard.android.backend.Tunnel;

import app.encoding.ParamChecks;
import app.encoding.TileRefresher;
import app.function.Function1;
import app.internal.LambdaBase;
import app.result.UnitValue;

/**
 * Tunnel state listener that refreshes the tile for the stored context; the state itself is only
 * checked for null.
 */
public final class StateRefreshHandler extends LambdaBase implements Function1 {

    public final Context context;

    public StateRefreshHandler(Context context) {

        super(1);
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {

        ParamChecks.checkParameterIsNotNull((Tunnel.State) obj, "it");
        // Runs on the caller's thread; no handler post is made here.
        TileRefresher.refresh(this.context);
        return UnitValue.INSTANCE;
    }
}
