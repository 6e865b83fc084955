package encoding;

import android.content.Context;

import app.encoding.TileUpdater;

/** Boot-time set-up before the receiver works: the tile rebinds and shows the restored tunnel state. */
public final class AppSetup {
    private AppSetup() {}

    public static void setup(Context context) {
        TileUpdater.requestUpdate(context);
    }
}
