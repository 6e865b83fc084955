/*
 * Carries out one tile action for a QuickSettingsTileService and reports back through its main
 * handler and analytics. Disconnecting stops the tunnel, clears the stored connection time, posts
 * a refresh and logs an event. Connecting resolves a location and reuses a cached server config or
 * fetches one. It then brings the tunnel up and waits, retries once on a fresh server for balanced
 * locations, records the connection in preferences and posts the outcome to ActionRunnable. Both
 * paths clear the service's transitioning flag before posting.
 */
package app.vpn;

import android.text.TextUtils;

import com.seldatro.vpn.R;
import com.seldatro.vpn.vpn.QuickSettingsTileService;

import app.analytics.ApiClient;
import app.analytics.ConnectionInfo;
import app.analytics.UnauthorizedException;
import app.analytics.VpnAnalytics;
import app.model.LocationInfo;
import app.results.Outcome;
import app.storage.ActivationStore;
import app.storage.LocationStore;
import app.storage.StoredServer;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

// Action 0 disconnects, action 1 connects, any other action refreshes the tile.
public final class TileActionRunnable implements Runnable {

    public final int action;
    public final QuickSettingsTileService service;

    public TileActionRunnable(QuickSettingsTileService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                QuickSettingsTileService s = this.service;
                Intrinsics.checkNotNullParameter(s, "this$0");
                // A failing disconnect is caught and its failure object is discarded, so the flag
                // reset, refresh and disconnect event below still happen.
                try {
                    s.getTunnelManager().disconnect();
                    s.getPreferences().edit().remove("connected_at").apply();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                s.transitioning = false;
                // Code 2 falls to the default branch, so the main handler refreshes the tile
                // state.
                s.mainHandler.post(new TileActionRunnable(s, 2));
                VpnAnalytics analytics = (VpnAnalytics) s.analytics.getValue();
                analytics.trackEvent("disconnect", null, null);
                return;
            }

            case 1: {
                QuickSettingsTileService s = this.service;
                Intrinsics.checkNotNullParameter(s, "this$0");
                // The last connected location wins; location_id is used only when no last
                // connected location was stored.
                String locationId = s.getPreferences().getString("last_connected_location_id", null);
                if (locationId == null) {
                    locationId = s.getPreferences().getString("location_id", null);
                }
                // Server being tried; reported with the failure event if the attempt fails.
                String serverId = "";
                // Stays empty unless the first server failed and the retry succeeded; in that case
                // it holds the first server.
                String failedServerId = "";
                LocationInfo info = null;
                Object r;
                try {
                    ConnectionInfo connectionInfo = null;
                    if (locationId != null) {
                        LocationStore locationStore = (LocationStore) s.locationStore.getValue();
                        // A cached config is looked up only for a positive stored revision. A
                        // missing key reads -1, so a location that was never saved goes straight
                        // to picking a server.
                        int rev = locationStore.prefs.getInt("rev_".concat(locationId), -1);
                        StoredServer storedServer = rev > 0 ? locationStore.findServer(locationId, rev) : null;
                        if (storedServer != null) {
                            connectionInfo = new ConnectionInfo(storedServer.config, storedServer.serverId);
                        }
                    }

                    if (connectionInfo == null) {
                        LocationInfo chosen = s.pickServer();
                        if (chosen == null) {
                            // This throw and the activation check below both land in the catch,
                            // which turns them into a failure result.
                            throw new IllegalStateException(s.getString(R.string.choose_available_server));
                        }
                        info = chosen;
                        boolean requiresAuth = chosen.requiresActivation;
                        // A location that needs activation is refused before any network request
                        // when no token is stored.
                        if (requiresAuth) {
                            ActivationStore activationStore = (ActivationStore) s.configStore.getValue();
                            if (activationStore.readToken() == null) {
                                throw new UnauthorizedException();
                            }
                        }

                        LocationStore locationStore = (LocationStore) s.locationStore.getValue();
                        // A config saved for this id and revision is reused. Otherwise one is
                        // fetched and saved under that id and revision, so a new revision forces a
                        // refetch.
                        StoredServer storedServer = locationStore.findServer(chosen.id, chosen.revision);
                        if (storedServer != null) {
                            connectionInfo = new ConnectionInfo(storedServer.config, storedServer.serverId);
                        } else {
                            ApiClient apiClient = (ApiClient) s.apiClient.getValue();
                            connectionInfo = apiClient.fetchConfig(chosen, false);
                            locationStore.save(chosen.revision, chosen.id, connectionInfo.config, connectionInfo.serverId);
                        }
                    }

                    String resolvedLocationId;
                    // info is null only when the cached path above supplied the config, and that
                    // path needs a stored locationId, so the non-null check passes.
                    if (info == null || (resolvedLocationId = info.id) == null) {
                        Intrinsics.checkNotNull(locationId);
                        resolvedLocationId = locationId;
                    }
                    String actualServerId = connectionInfo.serverId;
                    // An empty server id is replaced by the location id. For example, location
                    // loc1 with no server id is reported as loc1.
                    if (TextUtils.isEmpty(actualServerId)) {
                        actualServerId = resolvedLocationId;
                    }
                    serverId = actualServerId;

                    boolean switched;
                    s.getTunnelManager().connect(connectionInfo.config);
                    // A failed wait tears the tunnel down first. Only a balanced location is
                    // retried, with fetchConfig's second argument set to true, and the new config
                    // is saved over the old one.
                    if (s.waitForConnection()) {
                        switched = false;
                    } else {
                        s.getTunnelManager().disconnect();
                        if (info == null) {
                            info = s.pickServer();
                        }
                        boolean automatic = info != null && info.balanced;
                        if (!automatic) {
                            throw new IllegalStateException(s.getString(R.string.connection_failed));
                        }
                        ApiClient apiClient = (ApiClient) s.apiClient.getValue();
                        Intrinsics.checkNotNull(info);
                        ConnectionInfo fallbackConnectionInfo = apiClient.fetchConfig(info, true);
                        LocationStore locationStore = (LocationStore) s.locationStore.getValue();
                        locationStore.save(info.revision, info.id, fallbackConnectionInfo.config, fallbackConnectionInfo.serverId);
                        String fallbackServerId = fallbackConnectionInfo.serverId;
                        if (TextUtils.isEmpty(fallbackServerId)) {
                            fallbackServerId = info.id;
                        }
                        serverId = fallbackServerId;
                        s.getTunnelManager().connect(fallbackConnectionInfo.config);
                        // A second failure also disconnects and fails the whole action; there is
                        // no third attempt.
                        if (!s.waitForConnection()) {
                            s.getTunnelManager().disconnect();
                            throw new IllegalStateException(s.getString(R.string.connection_failed));
                        }
                        switched = true;
                        // Records the first server so its failure can be reported even though the
                        // action succeeded.
                        failedServerId = actualServerId;
                    }

                    boolean isManual;
                    // Manual means the chosen location is not balanced. With no chosen location,
                    // the service's stored flag is kept.
                    if (info != null) {
                        isManual = !info.balanced;
                    } else {
                        isManual = s.isLastLocationManual();
                    }

                    // Written only after a successful connection. connected_at is the same key the
                    // disconnect path removes.
                    s.getPreferences().edit()
                            .putString("last_connected_location_id", resolvedLocationId)
                            .putBoolean("last_connected_manual_selection", isManual)
                            .putLong("connected_at", System.currentTimeMillis())
                            .apply();
                    r = new TileConnectionResult(resolvedLocationId, serverId, failedServerId, switched);
                } catch (Throwable e) {
                    r = ResultKt.createFailure(e);
                }
                s.transitioning = false;
                // The flag is cleared before the outcome is posted. ActionRunnable receives either
                // the result or the failure object.
                s.mainHandler.post(new ActionRunnable(s, 4, r));
                // After a fallback, the failed first server is logged with reason connectivity.
                // Then connect_attempt and connect_success both name the server finally used.
                if (!(r instanceof Result.Failure)) {
                    TileConnectionResult result = (TileConnectionResult) r;
                    if (!TextUtils.isEmpty(result.failedServerId)) {
                        ((VpnAnalytics) s.analytics.getValue()).trackEvent("connect_failure", result.failedServerId, "connectivity");
                    }
                    VpnAnalytics analytics = (VpnAnalytics) s.analytics.getValue();
                    analytics.trackEvent("connect_attempt", result.serverId, null);
                    ((VpnAnalytics) s.analytics.getValue()).trackEvent("connect_success", result.serverId, null);
                }

                Throwable failure = Outcome.exceptionOrNull(r);
                if (failure != null) {
                    VpnAnalytics analytics = (VpnAnalytics) s.analytics.getValue();
                    // The failure names the last server tried if one was resolved, otherwise the
                    // chosen location's id, otherwise the stored location id, which may be null.
                    String analyticsServerId = TextUtils.isEmpty(serverId) ? (info != null && info.id != null ? info.id : locationId) : serverId;
                    analytics.trackEvent("connect_failure", analyticsServerId, "quick_tile");
                }
                return;
            }

            default:
                this.service.refreshTileState();
                return;
        }
    }

}
