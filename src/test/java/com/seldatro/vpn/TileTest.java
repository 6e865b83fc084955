/*
 * Tests the Quick Settings tile service against the stub server and the fake tunnel backend. A
 * bound tile, when clicked, picks a server from the stored selection, connects or disconnects, and
 * updates its state and subtitle. The tile's work finishes off the main thread, so click() waits
 * for the stub's analytics event and then runs the main looper. Stored preferences choose the
 * server, and the requests and events the stub records show what the tile sent.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.model.LocationInfo;
import app.vpn.TileConnectionResult;
import com.seldatro.vpn.vpn.QuickSettingsTileService;
import com.wireguard.android.backend.Tunnel;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class TileTest extends AppTest {
    /**
     * Set by the fake IQSService when the tile asks System UI to start an activity.
     */
    private PendingIntent opened;

    void select(String id, boolean manual) {
        // commit() writes at once, so the tile reads the new selection on its next pick.
        ui().edit().putString("location_id", id).putBoolean("manual_server_selection", manual).commit();
    }

    /** Binds the tile as System UI does: the bind intent carries the IQSService binder and the tile token. */
    QuickSettingsTileService bindTile() {
        Binder binder = new Binder();
        // A dynamic proxy stands in for System UI. startActivity captures its PendingIntent
        // argument, boolean methods answer false, asBinder returns the binder, and every other
        // method returns null.
        IQSService qs = (IQSService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IQSService.class},
            (p, m, a) -> {
                if (m.getName().equals("startActivity")) opened = (PendingIntent) a[1];
                return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getName().equals("asBinder") ? binder : null;
            });
        // Attaching the proxy lets the service get the interface back from the binder locally,
        // with no IPC.
        binder.attachInterface(qs, IQSService.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("service", binder);
        extras.putBinder("token", new Binder());
        Intent bind = new Intent(TileService.ACTION_QS_TILE).putExtras(extras);
        // create() then bind() runs the service's onBind with this intent, which hands it the
        // service binder and tile token.
        return Robolectric.buildService(QuickSettingsTileService.class, bind).create().bind().get();
    }

    /** Clicks and waits for the worker's analytics event, which it sends after posting its result. */
    void click(QuickSettingsTileService s, String event) {
        // Counting before the click lets a new event be told apart from earlier events of the same
        // name.
        int before = events(event);
        s.onClick();
        waitUntil(() -> events(event) > before);
        // Runs what the worker posted to the main thread, so the tile and tunnel state are current
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int events(String event) {
        return (int) stub.events().stream().filter(e -> e.optString("event").equals(event)).count();
    }

    int configs() {
        return (int) stub.requests().stream().filter("POST /v1/config"::equals).count();
    }

    void assertTile(QuickSettingsTileService s, int state, int subtitle) {
        Tile tile = s.getQsTile();
        assertEquals(state, tile.getState());
        assertEquals(s.getString(R.string.quick_tile_label), tile.getLabel().toString());
        assertEquals(s.getString(subtitle), tile.getSubtitle().toString());
    }

    @Test
    public void tileClickConnectsPickedServerAndSecondClickDisconnects() throws Exception {
        select("de-ber", true);
        QuickSettingsTileService s = bindTile();
        // onStartListening draws the tile from the current tunnel state.
        s.onStartListening();
        assertTile(s, Tile.STATE_INACTIVE, R.string.quick_tile_tap_connect);
        click(s, "connect_success");
        assertEquals(Tunnel.State.UP, tunnel().currentState());
        assertTile(s, Tile.STATE_ACTIVE, R.string.quick_tile_tap_disconnect);
        assertEquals("de-ber", ui().getString("last_connected_location_id", null));
        assertTrue(stub.events().stream().anyMatch(e -> e.optString("event").equals("connect_success")
            && e.optString("server_id").equals("de-ber")));
        click(s, "disconnect");
        assertEquals(Tunnel.State.DOWN, tunnel().currentState());
        assertTile(s, Tile.STATE_INACTIVE, R.string.quick_tile_tap_connect);
    }

    @Test
    public void tileClickWithoutVpnPermissionOpensAppToConnect() throws Exception {
        // A non-null prepare intent means VPN permission has not been granted yet.
        ShadowVpnService.setPrepareResult(new Intent());
        QuickSettingsTileService s = bindTile();
        s.onClick();
        Intent intent = shadowOf(opened).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("com.seldatro.vpn.extra.CONNECT_FROM_TILE", false));
        // Nothing starts connecting: the tile is not left in transition and no config is fetched.
        assertFalse(s.transitioning);
        assertEquals(0, configs());
    }

    @Test
    public void pickServerFollowsStoredSelection() {
        QuickSettingsTileService s = bindTile();
        // With no stored selection there is nothing to pick.
        assertNull(s.pickServer());
        // Each case is {location_id, manual flag, expected pick}. A manual city is kept as is, a
        // city without the manual flag becomes its country pool (de-ber becomes auto-de), and the
        // last two ids give null.
        String[][] cases = {{"auto-global", "false", "auto-global"}, {"auto-fr", "true", "auto-fr"},
            {"de-ber", "true", "de-ber"}, {"de-ber", "false", "auto-de"}, {"ae-dub", "true", null}, {"xx-nowhere", "false", null}};
        for (String[] c : cases) {
            select(c[0], Boolean.parseBoolean(c[1]));
            LocationInfo picked = s.pickServer();
            assertEquals(c[0], c[2], picked == null ? null : picked.id);
        }
        // The last connected location and its flag win over the selection, even a false flag.
        ui().edit().putString("last_connected_location_id", "de-fra").putBoolean("last_connected_manual_selection", true).commit();
        assertEquals("de-fra", s.pickServer().id);
        ui().edit().putBoolean("last_connected_manual_selection", false).putBoolean("manual_server_selection", true).commit();
        // Now the last connected flag is false while the selection flag is true. The last flag
        // decides, so de-fra maps to auto-de.
        assertEquals("auto-de", s.pickServer().id);
        // Pools are automatic, so a failed first connect may fall back.
        assertTrue(s.pickServer().balanced);
        select("auto-global", false);
        ui().edit().remove("last_connected_location_id").commit();
        // With no last connected location, the auto-global selection is also a balanced pool.
        assertTrue(s.pickServer().balanced);
    }

    @Test
    public void tileResultWithoutLocationHashesLikeItsEqual() {
        // Two equal results with null fields must hash alike, so hashCode must not fail on the
        // nulls.
        assertEquals(new TileConnectionResult(null, "de-ber", null, false).hashCode(),
            new TileConnectionResult(null, "de-ber", null, false).hashCode());
    }

    @Test
    public void tileFailuresToastAndLeaveTunnelDown() throws Exception {
        select("auto-us", false);
        QuickSettingsTileService s = bindTile();
        // This failure happens before any config request, so the count below stays 0.
        click(s, "connect_failure");
        assertEquals(s.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, configs());
        select("fr-par", true);
        // A manual city fails after exactly one config request. Afterwards the tunnel is down, the
        // tile is back to tap-to-connect, and no last connected location is stored.
        click(s, "connect_failure");
        assertEquals(Tunnel.State.DOWN, tunnel().currentState());
        assertTile(s, Tile.STATE_INACTIVE, R.string.quick_tile_tap_connect);
        assertEquals(1, configs());
        assertFalse(ui().contains("last_connected_location_id"));
    }
}
