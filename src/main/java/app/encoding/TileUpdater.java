package app.encoding;

import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.TileService;

import com.seldatro.vpn.vpn.QuickSettingsTileService;

/** Asks the system to bind the Quick Settings tile, so it redraws from the tunnel's state. */
public final class TileUpdater {
    private TileUpdater() {}

    public static void requestUpdate(Context context) {
        TileService.requestListeningState(context, new ComponentName(context, QuickSettingsTileService.class));
    }
}
