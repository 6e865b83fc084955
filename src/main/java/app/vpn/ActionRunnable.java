/*
 * Bundles a deferred action as a Runnable: the constructor stores an action code and two untyped
 * objects, and run() casts them to the types that code expects and then performs the action. Code
 * 0 runs a task queued by SerialExecutor and then pulls the next one; 1 delivers a typeface to a
 * listener; 2 schedules a delayed startup task on the main looper; 3 records a tunnel state change
 * in MainActivity's fields and preferences; 4 reports a quick-settings connect result. Every other
 * code pushes a tunnel state to the tile. A target or payload of the wrong type for its code fails
 * with ClassCastException.
 */
package app.vpn;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;
import com.seldatro.vpn.vpn.QuickSettingsTileService;

import java.util.Random;

import app.encoding.TileUpdater;
import app.encoding.TypefaceListener;
import app.model.LocationInfo;
import app.results.Outcome;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import startup.DeferredStartupTask;

public final class ActionRunnable implements Runnable {
    /**
     * Action code read by run(); values 0 to 4 each have their own branch, and every other value
     * takes the default tile-update branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // kind selects which deferred action runs with target and payload
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SerialExecutor executor = (SerialExecutor) target;
                Runnable r = (Runnable) payload;
                executor.getClass();
                try {
                    r.run();
                    return;
                } finally {
                    executor.runNext();
                }
            case 1:
                ((TypefaceListener) target).onTypefaceReady((Typeface) payload);
                return;
            case 2:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
                Context ctx = (Context) payload;
                initializer.getClass();
                // API 28 and above get the handler from Handler.createAsync; older releases use a
                // plain main-looper Handler.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? Handler.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());
                // Adds 0 to 999 ms of jitter, so the startup task fires between 5000 and 5999 ms
                // after posting; for example, a draw of 412 gives 5412 ms.
                int delay = new Random().nextInt(1000);
                handler.postDelayed(new DeferredStartupTask(ctx, 0), delay + 5000);
                return;
            case 3:
                MainActivity activity = (MainActivity) target;
                Tunnel.State state = (Tunnel.State) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(state, "$state");
                TileUpdater.requestUpdate(activity);
                // UP stores the chosen location and the connect time in prefs and zeroes the
                // rx and tx baselines. Any other state removes the stored time and resets
                // the exit location and IP fields.
                boolean upState = (state == Tunnel.State.UP);
                if (upState) {
                    LocationInfo server = activity.selectedServer;
                    // With no selected server the location keys are left unchanged, but the
                    // connect time below is still recorded. The manual-selection flag is stored as
                    // the inverse of balanced, so a balanced server saves false.
                    if (server != null) {
                        activity.getPrefs().edit()
                                .putString("last_connected_location_id", server.id)
                                .putBoolean("last_connected_manual_selection", !server.balanced)
                                .apply();
                    }
                    activity.connectedAt = System.currentTimeMillis();
                    activity.getPrefs().edit()
                            .putLong("connected_at", activity.connectedAt)
                            .apply();
                    activity.lastRxBytes = 0L;
                    activity.lastTxBytes = 0L;
                } else {
                    activity.connectedAt = 0L;
                    activity.getPrefs().edit().remove("connected_at").apply();
                    TextView locView = activity.findViewById(R.id.exitLocationValue);
                    locView.setText(R.string.location_after_connect);
                    TextView ipView = activity.findViewById(R.id.exitIpValue);
                    ipView.setText("—");
                }
                // The connecting flag is cleared in both branches before the UI is redrawn for the
                // new state.
                activity.connecting = false;
                activity.updateConnectionUi(state);
                return;
            case 4:
                QuickSettingsTileService service = (QuickSettingsTileService) target;
                Intrinsics.checkNotNullParameter(service, "this$0");
                // The tile is refreshed before any toast, whether the result succeeded or failed.
                service.refreshTileState();
                // payload is either a Result.Failure or a TileConnectionResult; only a success can
                // report an automatic server switch.
                if (!(payload instanceof Result.Failure)) {
                    boolean switched = ((TileConnectionResult) payload).switched;
                    if (switched) {
                        Toast.makeText(service, R.string.server_switched_automatically, Toast.LENGTH_LONG).show();
                    }
                }
                // exceptionOrNull yields the failure's throwable, or null for a success, in which
                // case nothing more is shown.
                Throwable thr = Outcome.exceptionOrNull(payload);
                if (thr != null) {
                    String text;
                    String msg = thr.getMessage();
                    // A throwable without a message falls back to the localized connection_failed
                    // string.
                    if (msg != null) {
                        text = msg;
                    } else {
                        text = service.getString(R.string.connection_failed);
                        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                    }
                    Toast.makeText(service, text, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                // In the default branch, any code other than 0 to 4 treats target as the tile
                // service and payload as the tile's new state.
                QuickSettingsTileService tileService = (QuickSettingsTileService) target;
                Tunnel.State newState = (Tunnel.State) payload;
                Intrinsics.checkNotNullParameter(tileService, "this$0");
                Intrinsics.checkNotNullParameter(newState, "$state");
                tileService.updateTile(newState);
                return;
        }
    }
}
