/*
 * Handles a tap on one server row. When connected is true, it only opens the activation dialog.
 * Otherwise it reads the tunnel state and, if the tunnel is up on a different server, shows an
 * error and stops. Else it selects the row's server and, unless keepOpen is set, switches to the
 * default page.
 */
package app.main;

import android.view.View;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.model.LocationInfo;
import app.vpn.WireGuardController;

/** Tapping a server row: opens the activation dialog, or selects the server (refused while the tunnel is up on another server). */
public final class ServerClickListener implements View.OnClickListener {
    /**
     * When true, the tap never selects this server; it opens the activation dialog with an empty
     * string and false instead.
     */
    public final boolean connected;
    public final MainActivity activity;
    public final LocationInfo location;
    /**
     * When false, selecting a server also returns to the home page (MainActivity.defaultPage).
     */
    public final boolean keepOpen;

    public ServerClickListener(boolean connected, MainActivity activity, LocationInfo location, boolean keepOpen) {
        this.connected = connected;
        this.activity = activity;
        this.location = location;
        this.keepOpen = keepOpen;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(location, "$location");
        if (connected) {
            activity.showActivationDialog("", false);
        } else {
            Object tunnelState;
            try {
                WireGuardController wireGuardController = activity.controller;
                if (wireGuardController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
                // Any throwable, including the unset-controller exception, becomes a failure that
                // the check below treats as DOWN, so selection then goes ahead.
                tunnelState = wireGuardController.currentState();
            } catch (Throwable error) {
                tunnelState = ResultKt.createFailure(error);
            }
            Tunnel.State state = Tunnel.State.DOWN;
            if ((tunnelState instanceof Result.Failure ? state : tunnelState) == Tunnel.State.UP) {
                LocationInfo locationInfo = activity.selectedServer;
                // Compares ids, not objects. While the tunnel is up on this same server the tap
                // may reselect it, but a null selection differs from any non-null id, so the
                // change is refused.
                if (!Intrinsics.areEqual(locationInfo != null ? locationInfo.id : null, location.id)) {
                    String string = activity.getString(R.string.change_server_disconnect_first);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    activity.showError(string);
                    return;
                }
            }
            activity.selectServer(location);
            if (!keepOpen) {
                activity.showPage(MainActivity.defaultPage);
            }
        }
    }
}
