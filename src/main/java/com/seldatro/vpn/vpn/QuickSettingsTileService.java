/*
 * Backs a Quick Settings tile that shows whether the WireGuard tunnel is up and toggles it.
 * Dependencies are created lazily on first use. Listening and tile-added callbacks read the tunnel
 * state and redraw the tile. A click starts a background disconnect when the tunnel is UP;
 * otherwise it either sends the user to MainActivity when VPN consent is missing or starts a
 * background connect. The transitioning flag is set before a worker thread starts, and further
 * clicks do nothing while it stays set. pickServer, buildAutoServer, waitForConnection and
 * isLastLocationManual are public helpers for choosing a location and checking health after a
 * connect.
 */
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

import kotlin.text.StringsKt;

import app.model.Catalog;
import app.model.LocationInfo;

import app.analytics.ApiClient;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.ResultKt;

import app.vpn.TileActionRunnable;
import app.vpn.TileDependencyFactory;
import app.vpn.WireGuardController;

import kotlin.Result;
import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import functions.LocationIdComparator;

public final class QuickSettingsTileService extends TileService {
    public static final int DEFAULT_INDEX = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Marked volatile so a write made on one thread is seen by others; while it is true, onClick
     * ignores taps.
     */
    public volatile boolean transitioning;
    public final Lazy prefs = LazyKt.lazy(new TileDependencyFactory(this, 5));
    public final Lazy tunnelManager = LazyKt.lazy(new TileDependencyFactory(this, 3));
    public final Lazy apiClient = LazyKt.lazy(new TileDependencyFactory(this, 2));
    public final Lazy configStore = LazyKt.lazy(new TileDependencyFactory(this, 0));
    public final Lazy locationStore = LazyKt.lazy(new TileDependencyFactory(this, 4));
    public final Lazy analytics = LazyKt.lazy(new TileDependencyFactory(this, 1));

    @Override
    public void onStartListening() {
        super.onStartListening();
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
        if (transitioning) return;
        Object currentStateResult;
        try {
            currentStateResult = getTunnelManager().currentState();
        } catch (Throwable throwable) {
            currentStateResult = ResultKt.createFailure(throwable);
        }
        // A failed state query counts as DOWN, so a tap with unknown state tries to connect.
        Tunnel.State state = currentStateResult instanceof Result.Failure
                ? Tunnel.State.DOWN : (Tunnel.State) currentStateResult;

        if (state == Tunnel.State.UP) {
            // The flag is set and the tile greyed before the thread starts, so a second tap during
            // the disconnect is ignored. The subtitle is set only on API 29+, where
            // Tile.setSubtitle exists.
            transitioning = true;
            Tile tile = getQsTile();
            if (tile != null) {
                tile.setState(Tile.STATE_UNAVAILABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tile.setSubtitle(getString(R.string.disconnecting));
                }
                tile.updateTile();
            }
            new Thread(new TileActionRunnable(this, 0)).start();
        } else {
            Intent prepare = VpnService.prepare(this);
            // Without consent the tile cannot connect itself, so it opens MainActivity with the
            // CONNECT_FROM_TILE extra and returns; transitioning stays false.
            if (prepare != null) {
                Intent intent = new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.seldatro.vpn.extra.CONNECT_FROM_TILE", true);
                // From API 34 startActivityAndCollapse is given a PendingIntent; older versions
                // take the Intent directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    PendingIntent pending = PendingIntent.getActivity(this, 701, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    startActivityAndCollapse(pending);
                } else {
                    startActivityAndCollapse(intent);
                }
                return;
            }

            // The same guard and unavailable state as the disconnect branch, with the connecting
            // subtitle.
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
     * Uses the same matching as the boot receiver's chooser, but it returns null when neither
     * last_connected_location_id nor location_id is stored. It also returns null when an explicit
     * id is missing from the catalog, instead of falling back to the global automatic location.
     */
    public LocationInfo pickServer() {
        ApiClient apiClient = (ApiClient) this.apiClient.getValue();
        Catalog catalog = apiClient.fetchCatalog();
        ArrayList<LocationInfo> locations = new ArrayList<>();
        for (LocationInfo location : catalog.servers) {
            if (location.enabled) {
                locations.add(location);
            }
        }
        if (locations.isEmpty()) return null;

        String lastLocation = getPreferences().getString("last_connected_location_id", null);
        if (lastLocation == null) {
            lastLocation = getPreferences().getString("location_id", null);
        }
        if (lastLocation == null) return null;

        boolean isLastLocationManual = isLastLocationManual();
        if (Intrinsics.areEqual(lastLocation, "auto-global")) {
            LocationInfo first = CollectionsKt.firstOrNull(locations);
            if (first == null) return null;
            // The inline global id hashes the sorted, "|"-joined entries. Integer.MIN_VALUE and 0
            // become 1 and other values take their absolute value, so the result is at least 1.
            String joined = CollectionsKt.joinToString(CollectionsKt.sortedWith(locations, new LocationIdComparator(7)), "|",
                    "", "", -1, "...", ServerFormatter.serverAddressAlt);
            int hash = joined.hashCode();
            if (hash == Integer.MIN_VALUE) hash = 1;
            else hash = Math.abs(hash);
            if (hash < 1) hash = 1;
            return LocationInfo.copy(first, "auto-global", null, null, null,
                    null, null, "*", null,
                    hash, false, true, 4798);
        }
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
        if (explicitLocation == null) return null;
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
     * An empty region yields null. Otherwise the first entry is copied as "auto-" plus its
     * countryCode, with the same hash clamp as above. allSticky stays true only when every entry
     * requires activation.
     */
    public static LocationInfo buildAutoServer(ArrayList<LocationInfo> locations) {
        LocationInfo first = CollectionsKt.firstOrNull(locations);
        if (first == null) return null;
        String autoId = "auto-" + first.countryCode;
        String joined = CollectionsKt.joinToString(CollectionsKt.sortedWith(locations, new LocationIdComparator(6)), "|",
                "", "", -1, "...", ServerFormatter.serverAddressCopy);
        int hash = joined.hashCode();
        if (hash == Integer.MIN_VALUE) hash = 1;
        else hash = Math.abs(hash);
        if (hash < 1) hash = 1;
        boolean allSticky = true;
        for (LocationInfo location : locations) {
            if (!location.requiresActivation) {
                allSticky = false;
                break;
            }
        }
        return LocationInfo.copy(first, autoId, null,
                null, null, null, null, null, null,
                hash, allSticky, true, 4862);
    }

    /**
     * Only UP shows as active; every other state, including transitional ones, shows inactive with
     * the tap-to-connect subtitle.
     */
    public void updateTile(Tunnel.State state) {
        Tile tile = getQsTile();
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
            currentStateResult = ResultKt.createFailure(throwable);
        }
        // A failed state query shows the tile as inactive.
        Tunnel.State currentState = currentStateResult instanceof Result.Failure
                ? Tunnel.State.DOWN : (Tunnel.State) currentStateResult;
        updateTile(currentState);
    }

    /**
     * Blocks the calling thread for 2.5 s, then up to 1.5 s more before the second check, so it
     * belongs on a worker thread rather than the main thread.
     */
    public boolean waitForConnection() throws InterruptedException {
        Thread.sleep(2500);
        if (((ApiClient) apiClient.getValue()).checkHealth()) return true;
        Thread.sleep(1500);
        return ((ApiClient) apiClient.getValue()).checkHealth();
    }

    public SharedPreferences getPreferences() {
        return (SharedPreferences) prefs.getValue();
    }

    public WireGuardController getTunnelManager() {
        return (WireGuardController) tunnelManager.getValue();
    }

    public boolean isLastLocationManual() {
        // The contains check lets a stored false for the last connection win over
        // manual_server_selection; the general setting applies only when that key is absent.
        if (getPreferences().contains("last_connected_manual_selection")) {
            return getPreferences().getBoolean("last_connected_manual_selection", false);
        }
        return getPreferences().getBoolean("manual_server_selection", false);
    }
}
