/*
 * Reconnects the WireGuard tunnel after a boot or app-update broadcast, but only when auto_connect
 * is on and VPN consent is already granted. onReceive filters the broadcast and moves the blocking
 * work to a background thread running connectOnBoot. connectOnBoot reuses a cached config for the
 * last location or asks chooseServer for one, connects, and probes health twice. On failure it may
 * switch once to a freshly fetched config for a balanced location, then writes the outcome to the
 * UI preferences and asks for a tile update. chooseServer and the build helpers turn the catalog's
 * enabled entries into one explicit location or a synthetic automatic one.
 */
package com.seldatro.vpn.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;

import com.wireguard.android.backend.Tunnel;

import app.main.ServerFormatter;

import kotlin.text.StringsKt;

import app.model.Catalog;
import app.model.LocationInfo;

import app.analytics.ApiClient;
import app.analytics.ConnectionInfo;
import app.analytics.VpnAnalytics;

import app.storage.LocationStore;
import app.storage.StoredServer;

import java.util.ArrayList;
import java.util.List;

import encoding.AppSetup;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.encoding.TileUpdater;

import app.vpn.StateRefreshHandler;
import app.vpn.WireGuardController;

import kotlin.Result;

import kotlin.collections.CollectionsKt;

import functions.LocationIdComparator;

public final class BootConnectReceiver extends BroadcastReceiver {
    /**
     * Only these two actions start a reconnect; any other action returns before setup runs.
     */
    private static final List<String> BOOT_ACTIONS = CollectionsKt.listOf(new String[]{
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED
    });

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CollectionsKt.contains(BOOT_ACTIONS, intent.getAction())) return;

        AppSetup.setup(context);
        SharedPreferences prefs = context.getSharedPreferences("xs_vpn_preferences", Context.MODE_PRIVATE);
        // auto_connect is read with a false default, so a device that never stored the setting
        // does not reconnect.
        if (!prefs.getBoolean("auto_connect", false)) return;
        Object vpnPrepareResult;
        try {
            // VpnService.prepare returns null when consent is already granted and an Intent when
            // it is not; a receiver cannot show the consent screen, so a non-null Intent ends the
            // work here. A thrown exception becomes a failure and is treated like null, so the
            // connect still goes ahead.
            vpnPrepareResult = VpnService.prepare(context);
        } catch (Throwable throwable) {
            vpnPrepareResult = ResultKt.createFailure(throwable);
        }
        Object prepareIntent = vpnPrepareResult instanceof Result.Failure ? null : vpnPrepareResult;
        if (prepareIntent != null) return;

        // goAsync keeps the broadcast alive after onReceive returns, so the sleeps and network
        // calls run off the main thread; finish sits in finally so it is called on success, early
        // return and exception alike.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        Thread t = new Thread(() -> {
            try {
                connectOnBoot(context);
            } catch (Exception ignored) {
            } finally {
                pendingResult.finish();
            }
        });
        t.start();
    }

    public static void connectOnBoot(Context context) throws Exception {
        WireGuardController wireGuardTunnelManager = new WireGuardController(context, new StateRefreshHandler(context));

        Object currentStateResult;
        try {
            currentStateResult = wireGuardTunnelManager.currentState();
        } catch (Throwable throwable) {
            currentStateResult = ResultKt.createFailure(throwable);
        }
        // A failed state query counts as DOWN, so a reconnect is attempted; only an UP tunnel is
        // left alone.
        Object currentState = currentStateResult instanceof Result.Failure
                ? Tunnel.State.DOWN : currentStateResult;
        if (currentState == Tunnel.State.UP) {
            return;
        }

        SharedPreferences uiPrefs = context.getSharedPreferences("xs_vpn_ui", Context.MODE_PRIVATE);
        // The location falls back from the last connected id to the selected id, then to
        // "auto-global". The manual flag prefers the last-connected key whenever it exists, even
        // when it holds false.
        String lastLocationId = uiPrefs.getString("last_connected_location_id", null);
        if (lastLocationId == null) {
            String selectedLocationId = uiPrefs.getString("location_id", null);
            lastLocationId = (selectedLocationId != null) ? selectedLocationId : "auto-global";
        }
        boolean isLastLocationManual;
        if (uiPrefs.contains("last_connected_manual_selection")) {
            isLastLocationManual = uiPrefs.getBoolean("last_connected_manual_selection", false);
        } else {
            isLastLocationManual = uiPrefs.getBoolean("manual_server_selection", false);
        }

        ApiClient apiClient = new ApiClient(context);
        LocationStore locationStore = new LocationStore(context);
        VpnAnalytics vpnAnalytics = new VpnAnalytics(context);
        LocationInfo startServer = null;
        ConnectionInfo connectionInfo;

        // A missing revision reads as -1, and -1 or 0 skips the cache. A cache hit leaves
        // startServer null, so no catalog is fetched on that path.
        int lastRevision = locationStore.prefs.getInt("rev_".concat(lastLocationId), -1);
        StoredServer lastStoredServer = (lastRevision > 0) ? locationStore.findServer(lastLocationId, lastRevision) : null;
        if (lastStoredServer != null) {
            connectionInfo = new ConnectionInfo(
                    lastStoredServer.config,
                    lastStoredServer.serverId);
        } else {
            startServer = chooseServer(apiClient, lastLocationId, isLastLocationManual);
            if (startServer == null) return;

            connectionInfo = apiClient.fetchConfig(startServer, false);
            // The fresh config is saved under the location's revision and id so the next boot can
            // take the cached path.
            locationStore.save(
                    startServer.revision, startServer.id,
                    connectionInfo.config, connectionInfo.serverId);
        }

        String provisionedServerId = connectionInfo.serverId;
        // Analytics use the provisioned server id, or the location id when that is null or blank.
        if (provisionedServerId == null || StringsKt.isBlank(provisionedServerId)) provisionedServerId = lastLocationId;
        vpnAnalytics.trackEvent("connect_attempt", provisionedServerId, null);
        wireGuardTunnelManager.connect(connectionInfo.config);

        // Give the tunnel time to come up, then retry the health check once
        boolean connected;
        // Health is probed 2.5 s after connect and once more 1.5 s later, so the tunnel gets about
        // 4 s before it counts as failed.
        Thread.sleep(2500);
        if (apiClient.checkHealth()) {
            connected = true;
        } else {
            Thread.sleep(1500);
            connected = apiClient.checkHealth();
        }
        boolean switched = false;

        if (!connected) {
            vpnAnalytics.trackEvent("connect_failure", provisionedServerId, "boot_connectivity");
            wireGuardTunnelManager.disconnect();

            // When the cached config was used, startServer is null, so the catalog is consulted
            // only now. Failover needs a balanced location, so a manual explicit location stops
            // here with the tunnel already down.
            LocationInfo fallbackServer = (startServer != null) ? startServer
                    : chooseServer(apiClient, lastLocationId, isLastLocationManual);
            startServer = fallbackServer;
            if (fallbackServer == null || !fallbackServer.balanced) return;

            // This fetch passes true, unlike the first one, and its result replaces the cached
            // config before the retry.
            ConnectionInfo fallbackConnectionInfo = apiClient.fetchConfig(fallbackServer, true);
            locationStore.save(
                    fallbackServer.revision, fallbackServer.id,
                    fallbackConnectionInfo.config, fallbackConnectionInfo.serverId);
            provisionedServerId = fallbackConnectionInfo.serverId;
            if (provisionedServerId == null || StringsKt.isBlank(provisionedServerId))
                provisionedServerId = fallbackServer.id;

            vpnAnalytics.trackEvent("connect_attempt", provisionedServerId, null);
            wireGuardTunnelManager.connect(fallbackConnectionInfo.config);
            Thread.sleep(2500);
            if (apiClient.checkHealth()) {
                connected = true;
            } else {
                Thread.sleep(1500);
                connected = apiClient.checkHealth();
            }

            if (!connected) {
                // A second failure disconnects and returns without writing anything to the UI
                // preferences.
                vpnAnalytics.trackEvent("connect_failure", provisionedServerId, "boot_failover");
                wireGuardTunnelManager.disconnect();
                return;
            }
            switched = true;
        }

        vpnAnalytics.trackEvent("connect_success", provisionedServerId, null);
        // With no startServer (cached config that connected at once), the stored location and
        // manual flag are written back unchanged. Otherwise the chosen id is stored and manual
        // means not balanced. boot_switched_server is true only after a successful failover.
        String finalLocationId = (startServer != null && startServer.id != null)
                ? startServer.id : lastLocationId;
        boolean finalIsManualSelection = (startServer != null)
                ? !startServer.balanced : isLastLocationManual;
        uiPrefs.edit()
                .putString("last_connected_location_id", finalLocationId)
                .putBoolean("last_connected_manual_selection", finalIsManualSelection)
                .putLong("connected_at", System.currentTimeMillis())
                .putBoolean("boot_switched_server", switched)
                .apply();

        TileUpdater.requestUpdate(context);
    }

    /**
     * Only enabled entries count, and none yields null. "auto-global" gives the global automatic
     * location. Any other "auto-" id is a region: "auto-DE" keeps entries whose countryCode is
     * "DE", or yields null if none match. An id not in the catalog falls back to the global
     * automatic location. A found id is returned as is when manual, else widened to all enabled
     * entries with its countryCode.
     */
    public static LocationInfo chooseServer(ApiClient apiClient, String lastLocation, boolean isLastLocationManual) {
        Catalog catalog = apiClient.fetchCatalog();
        ArrayList<LocationInfo> locations = new ArrayList<>();
        for (LocationInfo location : catalog.servers) {
            if (location.enabled) {
                locations.add(location);
            }
        }
        if (locations.isEmpty()) return null;

        if (Intrinsics.areEqual(lastLocation, "auto-global")) return buildGlobalAutoServer(locations);
        if (lastLocation.startsWith("auto-")) {
            String targetRegion = StringsKt.removePrefix(lastLocation, "auto-");
            ArrayList<LocationInfo> regionLocations = new ArrayList<>();
            for (LocationInfo location : locations) {
                if (Intrinsics.areEqual(location.countryCode, targetRegion)) {
                    regionLocations.add(location);
                }
            }
            return buildAutoServer(regionLocations);
        }

        LocationInfo explicitLocation = null;
        for (LocationInfo location : locations) {
            if (Intrinsics.areEqual(location.id, lastLocation)) {
                explicitLocation = location;
                break;
            }
        }
        if (explicitLocation == null) return buildGlobalAutoServer(locations);
        if (isLastLocationManual) return explicitLocation;

        String targetRegion = explicitLocation.countryCode;
        ArrayList<LocationInfo> regionLocations = new ArrayList<>();
        for (LocationInfo location : locations) {
            if (Intrinsics.areEqual(location.countryCode, targetRegion)) {
                regionLocations.add(location);
            }
        }
        return buildAutoServer(regionLocations);
    }

    /**
     * Entries are sorted before joining with "|", so their catalog order does not change the
     * string. The hash is forced positive: Math.abs leaves Integer.MIN_VALUE negative, so it and 0
     * both map to 1, and -42 becomes 42; the result is at least 1.
     */
    public static int autoServerId(ArrayList<LocationInfo> locations) {
        String joined = CollectionsKt.joinToString(CollectionsKt.sortedWith(locations, new LocationIdComparator(5)), "|",
                "", "", -1, "...", ServerFormatter.serverLabelCopy);
        int hash = joined.hashCode();
        if (hash == Integer.MIN_VALUE) hash = 1;
        else hash = Math.abs(hash);
        if (hash < 1) hash = 1;
        return hash;
    }

    /**
     * An empty list yields null. Otherwise the first entry is copied under "auto-" plus its
     * countryCode, carrying the hash of the whole group. allSticky is true only when every entry
     * requires activation.
     */
    public static LocationInfo buildAutoServer(ArrayList<LocationInfo> locations) {
        LocationInfo first = CollectionsKt.firstOrNull(locations);
        if (first == null) {
            return null;
        }
        String autoId = "auto-" + first.countryCode;
        int serverId = autoServerId(locations);
        boolean allSticky = true;
        for (LocationInfo location : locations) {
            if (!location.requiresActivation) {
                allSticky = false;
                break;
            }
        }
        return LocationInfo.copy(first, autoId, null, null,
                null, null, null, null, null,
                serverId, allSticky,
                true, 4862);
    }

    /**
     * Like buildAutoServer, but the copy uses the id "auto-global" and passes "*" and false where
     * the regional copy passes null and allSticky.
     */
    public static LocationInfo buildGlobalAutoServer(ArrayList<LocationInfo> locations) {
        LocationInfo first = CollectionsKt.firstOrNull(locations);
        return first == null ? null :
                LocationInfo.copy(first, "auto-global", null, null,
                                null, null, null, "*", null,
                                autoServerId(locations), false, true, 4798);
    }
}
