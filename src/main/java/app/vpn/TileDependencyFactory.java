/*
 * Builds one tile-service dependency selected by index: 0 activation store, 1 analytics, 2 API
 * client, 3 WireGuard controller, 4 location store, and any other index the private preferences
 * file. Each call constructs a new object, so a caller that wants one shared instance must keep
 * the first result.
 */
package app.vpn;

import android.content.Context;

import com.seldatro.vpn.vpn.QuickSettingsTileService;

import app.analytics.ApiClient;
import app.analytics.VpnAnalytics;
import app.storage.ActivationStore;
import app.storage.LocationStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TileDependencyFactory extends Lambda implements Function0 {

    public final int index;
    public final QuickSettingsTileService service;

    public TileDependencyFactory(QuickSettingsTileService service, int index) {
        super(0);
        this.index = index;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return new ActivationStore(service);
            case 1:
                return new VpnAnalytics(service);
            case 2:
                return new ApiClient(service);
            case 3:
                // The controller's state changes go to a TunnelStateHandler bound to the same
                // service.
                return new WireGuardController(service, new TunnelStateHandler(service));
            case 4:
                return new LocationStore(service);
            default:
                return service.getSharedPreferences("xs_vpn_ui", Context.MODE_PRIVATE);
        }
    }
}
