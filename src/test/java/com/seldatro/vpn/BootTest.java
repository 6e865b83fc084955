/*
 * Sends the boot broadcast to the app's own receiver and checks the connection it makes.
 * Auto-connect off and a missing VPN consent each stop it. A failing saved location fails over
 * within its automatic region, and the server choice falls back from unknown or specific ids.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.analytics.ApiClient;
import com.seldatro.vpn.vpn.BootConnectReceiver;
import com.wireguard.android.backend.Tunnel;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

public class BootTest extends AppTest {
    /** Sends BOOT_COMPLETED to the manifest's receiver, as the system does after boot. */
    void boot(boolean autoConnect) {
        // commit is synchronous, so the receiver sees the new setting on this broadcast.
        app.getSharedPreferences("xs_vpn_preferences", 0).edit().putBoolean("auto_connect", autoConnect).commit();
        // setPackage restricts the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootConnectsOnlyWhenAutoConnectIsOn() throws Exception {
        // Three boots: auto-connect off, then on without VPN consent (prepare returns an intent),
        // then on with consent.
        boot(false);
        ShadowVpnService.setPrepareResult(new Intent());
        boot(true);
        ShadowVpnService.setPrepareResult(null);
        boot(true);
        // The connection happens in the background, so the main looper is pumped until the last
        // connected id is stored.
        waitUntil(() -> ui().contains("last_connected_location_id"));
        assertEquals(Tunnel.State.UP, tunnel().currentState());
        assertEquals("auto-global", ui().getString("last_connected_location_id", null));
        // Only the last broadcast reached the stub.
        List<String> requests = stub.requests();
        // A single catalog request shows the first two boots stopped before contacting the server.
        assertEquals(requests.toString(), 1, requests.stream().filter("GET /v1/catalog"::equals).count());
        tunnel().disconnect();
    }

    @Test
    public void bootFailsOverWithinTheAutomaticRegion() throws Exception {
        // fr-par fails its health check until a fresh config is fetched.
        ui().edit().putString("location_id", "fr-par").commit();
        boot(true);
        waitUntil(() -> ui().contains("last_connected_location_id"));
        assertEquals(Tunnel.State.UP, tunnel().currentState());
        // The connection ends on the French pool rather than the stored server, is recorded as not
        // manual, and the switch is flagged.
        assertEquals("auto-fr", ui().getString("last_connected_location_id", null));
        assertFalse(ui().getBoolean("last_connected_manual_selection", true));
        assertTrue(ui().getBoolean("boot_switched_server", false));
        tunnel().disconnect();
    }

    @Test
    public void bootChoiceFallsBackToGlobalPool() {
        ApiClient api = new ApiClient(app);
        // An unknown id with true falls back to the global pool; de-fra with false maps to the
        // German pool; auto-ae with false gives no server.
        assertEquals("auto-global", BootConnectReceiver.chooseServer(api, "xx-nowhere", true).id);
        assertEquals("auto-de", BootConnectReceiver.chooseServer(api, "de-fra", false).id);
        assertNull(BootConnectReceiver.chooseServer(api, "auto-ae", false));
    }
}
