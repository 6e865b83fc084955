package com.seldatro.vpn.vpn;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.main.ServerFormatter;

import text.StringUtilsKt;

import catalog.Catalog;
import catalog.LocationInfo;

import app.analytics.ApiClient;

import java.util.ArrayList;

import encoding.Checks;
import encoding.Lazies;
import encoding.Results;

import app.vpn2.TileActionRunnable;
import app.vpn2.TileDependencyFactory;
import app.vpn2.WireGuardController;

import runtime.ConnectFailure;
import runtime.Lazy;

import collections.ListUtils;

import functions.ServerMapper;

/**
 * Quick Settings tile that toggles the tunnel and shows its state. Connect and disconnect run on
 * worker threads.
 */
public final class QuickSettingsTileService extends TileService {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks further taps while a connect or disconnect is in progress. Volatile so a change made
     * on any thread is seen by onClick.
     */
    public volatile boolean transitioning;
    /**
     * Dependencies are created on first use rather than when the service is constructed.
     */
    public final Lazy prefs = Lazies.lazy(new TileDependencyFactory(this, 5));
    public final Lazy tunnelManager = Lazies.lazy(new TileDependencyFactory(this, 3));
    public final Lazy serverRepository = Lazies.lazy(new TileDependencyFactory(this, 2));
    public final Lazy configStore = Lazies.lazy(new TileDependencyFactory(this, 0));
    public final Lazy vpnAnalytics = Lazies.lazy(new TileDependencyFactory(this, 4));
    public final Lazy stateRefreshHandler = Lazies.lazy(new TileDependencyFactory(this, 1));

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The tile is refreshed whenever it becomes visible, so it reflects state changes made
        // elsewhere.
        refreshTileState();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        refreshTileState();
    }

    @Override
    public void onClick() {
        super.onClick();
        // Nothing in this class clears the flag. Taps stay ignored until it is reset.
        if (transitioning) return;
        Object currentStateResult;
        try {
            currentStateResult = getTunnelManager().currentState();
        } catch (Throwable throwable) {
            currentStateResult = Results.failure(throwable);
        }
        // If the state cannot be read, the tunnel is treated as DOWN, so the tap means connect.
        Tunnel.State state = currentStateResult instanceof ConnectFailure
                ? Tunnel.State.DOWN : (Tunnel.State) currentStateResult;

        if (state == Tunnel.State.UP) {
            // Set before the worker starts, so a quick second tap cannot start a second action.
            transitioning = true;
            Tile tile = getQsTile();
            if (tile != null) {
                tile.setState(Tile.STATE_UNAVAILABLE);
                // Subtitles exist only from API 29. Older versions show just the unavailable
                // state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tile.setSubtitle(getString(R.string.disconnecting));
                }
                tile.updateTile();
            }
            new Thread(new TileActionRunnable(this, 0)).start();
        } else {
            Intent prepare = VpnService.prepare(this);
            // VPN consent needs an activity, so the app opens with an extra asking it to connect.
            if (prepare != null) {
                Intent intent = new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.seldatro.vpn.extra.CONNECT_FROM_TILE", true);
                // From API 34 only the PendingIntent overload may be used. PendingIntents need
                // FLAG_IMMUTABLE or FLAG_MUTABLE from API 31.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    PendingIntent pending = PendingIntent.getActivity(this, 701, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    startActivityAndCollapse(pending);
                } else {
                    startActivityAndCollapse(intent);
                }
                // transitioning stays false here, because the activity drives the connect.
                return;
            }

            transitioning = true;
            Tile tile = getQsTile();
            if (tile != null) {
                tile.setState(Tile.STATE_UNAVAILABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tile.setSubtitle(getString(R.string.connecting));
                }
                tile.updateTile();
            }
            new Thread(new TileActionRunnable(this, 1)).start();
        }
    }

    /**
     * Unlike the boot path, this returns null when no location is stored and when an explicit id
     * is not in the enabled catalog.
     */
    public LocationInfo pickServer() {
        ApiClient apiClient = (ApiClient) serverRepository.get();
        Catalog catalog = apiClient.fetchCatalog();
        ArrayList<LocationInfo> locations = new ArrayList<>();
        for (Object location : catalog.locations) {
            if (((LocationInfo) location).enabled) {
                locations.add((LocationInfo) location);
            }
        }
        if (locations.isEmpty()) return null;

        String lastLocation = getPreferences().getString("last_connected_location_id", null);
        if (lastLocation == null) {
            lastLocation = getPreferences().getString("location_id", null);
        }
        if (lastLocation == null) return null;

        boolean isLastLocationManual = isLastLocationManual();
        if (Checks.equal(lastLocation, "auto-global")) {
            LocationInfo first = (LocationInfo) ListUtils.firstOrNull(locations);
            if (first == null) return null;
            // Hash clamped to at least 1, with MIN_VALUE mapped to 1, as in
            // BootConnectReceiver.autoServerId.
            String joined = ListUtils.joinToString(ListUtils.mapList(locations, new ServerMapper(7)), "|",
                    null, null, ServerFormatter.TILE_GLOBAL_AUTO_ID, 30);
            int hash = joined.hashCode();
            if (hash == Integer.MIN_VALUE) hash = 1;
            else hash = Math.abs(hash);
            if (hash < 1) hash = 1;
            return LocationInfo.copy(first, "auto-global", null, null, null,
                    null, null, "*", null,
                    hash, false, true, 6846);
        }
        if (lastLocation.startsWith("auto-")) {
            String targetRegion = StringUtilsKt.afterAutoPrefix(lastLocation);
            ArrayList<LocationInfo> regionLocations = new ArrayList<>();
            for (LocationInfo location : locations) {
                if (Checks.equal(location.region, targetRegion)) {
                    regionLocations.add(location);
                }
            }
            return buildAutoServer(regionLocations);
        }

        LocationInfo explicitLocation = null;
        for (LocationInfo location : locations) {
            if (Checks.equal(location.id, lastLocation)) {
                explicitLocation = location;
                break;
            }
        }
        if (explicitLocation == null) return null;
        if (isLastLocationManual) return explicitLocation;

        String targetRegion = explicitLocation.region;
        ArrayList<LocationInfo> regionLocations = new ArrayList<>();
        for (LocationInfo location : locations) {
            if (Checks.equal(location.region, targetRegion)) {
                regionLocations.add(location);
            }
        }
        return buildAutoServer(regionLocations);
    }

    /**
     * Tile version of the regional pool. Empty input gives null, and sticky is set only when every
     * member is sticky.
     */
    public static LocationInfo buildAutoServer(ArrayList<LocationInfo> locations) {
        LocationInfo first = (LocationInfo) ListUtils.firstOrNull(locations);
        if (first == null) return null;
        String autoId = "auto-" + first.region;
        String joined = ListUtils.joinToString(ListUtils.mapList(locations, new ServerMapper(6)), "|",
                null, null, ServerFormatter.TILE_REGION_AUTO_ID, 30);
        int hash = joined.hashCode();
        if (hash == Integer.MIN_VALUE) hash = 1;
        else hash = Math.abs(hash);
        if (hash < 1) hash = 1;
        boolean allSticky = true;
        for (LocationInfo location : locations) {
            if (!location.sticky) {
                allSticky = false;
                break;
            }
        }
        return LocationInfo.copy(first, autoId, null,
                null, null, null, null, null, null,
                hash, allSticky, false, 6910);
    }

    public void updateTile(Tunnel.State state) {
        Tile tile = getQsTile();
        // No tile is bound, so there is nothing to update.
        if (tile == null) return;
        boolean connected = state == Tunnel.State.UP;
        tile.setState(connected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.quick_tile_label));
        tile.setContentDescription(getString(connected ? R.string.quick_tile_connected : R.string.quick_tile_disconnected));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(getString(connected ? R.string.quick_tile_tap_disconnect : R.string.quick_tile_tap_connect));
        }
        tile.updateTile();
    }

    public void refreshTileState() {
        Object currentStateResult;
        try {
            currentStateResult = getTunnelManager().currentState();
        } catch (Throwable throwable) {
            currentStateResult = Results.failure(throwable);
        }
        Tunnel.State currentState = currentStateResult instanceof ConnectFailure
                ? Tunnel.State.DOWN : (Tunnel.State) currentStateResult;
        updateTile(currentState);
    }

    /**
     * Same timing as boot: 2.5 s, then a single retry 1.5 s later. Blocks, so call it only off the
     * main thread.
     */
    public boolean waitForConnection() throws InterruptedException {
        Thread.sleep(2500);
        if (((ApiClient) serverRepository.get()).checkHealth()) return true;
        Thread.sleep(1500);
        return ((ApiClient) serverRepository.get()).checkHealth();
    }

    public SharedPreferences getPreferences() {
        return (SharedPreferences) prefs.get();
    }

    public WireGuardController getTunnelManager() {
        return (WireGuardController) tunnelManager.get();
    }

    /**
     * A stored last-connected flag wins even when false. Otherwise the current selection flag is
     * used.
     */
    public boolean isLastLocationManual() {
        if (getPreferences().contains("last_connected_manual_selection")) {
            return getPreferences().getBoolean("last_connected_manual_selection", false);
        }
        return getPreferences().getBoolean("manual_server_selection", false);
    }
}
