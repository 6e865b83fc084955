/*
 * Connects and disconnects through MainActivity's power button against the stub server, reading
 * labels, the tunnel state, the stub's request log and its analytics events. It covers
 * saved-config reuse, a server needing activation, an automatic server that fails over, a manual
 * server that does not, and the VPN consent flow.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wireguard.android.backend.Tunnel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectTest extends AppTest {
    private static void tap(MainActivity activity) {
        activity.findViewById(R.id.connectButton).performClick();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean up(MainActivity activity) {
        return activity.controller.currentState() == Tunnel.State.UP;
    }

    /**
     * Returns null when no dialog has been shown yet, so waiting on it does not fail early.
     */
    private static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
            : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Each config fetch is one POST to this path; saved configs avoid it.
     */
    private long configRequests() {
        return stub.requests().stream().filter("POST /v1/config"::equals).count();
    }

    /**
     * The stub keeps events in order, so the reduce keeps the most recent event with that name, or
     * null if none.
     */
    private JSONObject lastEvent(String name) {
        return stub.events().stream().filter(e -> name.equals(e.optString("event"))).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Waits for the exit IP the stub reports for a live tunnel, then checks the status label.
     */
    private static void connect(MainActivity activity) {
        tap(activity);
        waitUntil(() -> "203.0.113.24".equals(text(activity, R.id.exitIpValue)));
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.statusText));
    }

    private static void disconnect(MainActivity activity) {
        tap(activity);
        // Waits until the tunnel is down and no connect attempt is still running.
        waitUntil(() -> !up(activity) && !activity.connecting);
        assertEquals(activity.getString(R.string.disconnected), text(activity, R.id.statusText));
        // The exit IP falls back to a dash once disconnected.
        assertEquals("—", text(activity, R.id.exitIpValue));
    }

    @Test
    public void powerButtonConnectsShowsUptimeAndExitIpThenDisconnects() {
        // With no stored selection, the connection goes to the global automatic pool.
        MainActivity activity = started(null, false);
        connect(activity);
        assertEquals("Berlin - Germany", text(activity, R.id.exitLocationValue));
        // Advancing the main-looper clock one second lets the uptime counter tick past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("00:00:00", text(activity, R.id.durationValue));
        assertEquals("auto-global", ui().getString("last_connected_location_id", null));
        disconnect(activity);
        connect(activity);
        disconnect(activity);
        // Two connects yet one config request: the second connect reused the config saved by the
        // first.
        assertEquals("saved config reused", 1, configRequests());
    }

    @Test
    public void serverNeedingActivationAsksForCodeAndLogsFailure() {
        // us-hou needs activation: tapping opens the activation dialog, logs an
        // activation_required failure, fetches no config and brings no tunnel up.
        MainActivity activity = started("us-hou", true);
        tap(activity);
        assertEquals(activity.getString(R.string.activate_xs_vpn),
            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        waitUntil(() -> lastEvent("connect_failure") != null);
        assertEquals("us-hou", lastEvent("connect_failure").optString("server_id"));
        assertEquals("activation_required", lastEvent("connect_failure").optString("failure_kind"));
        assertEquals(0, configRequests());
        assertFalse(up(activity));
    }

    @Test
    public void automaticServerThatStaysDownSwitchesToFreshConfig() {
        // An automatic selection that stays down fetches a second, fresh config, shows the
        // switched toast and comes up, after logging a connectivity failure.
        MainActivity activity = started("auto-fr", false);
        tap(activity);
        waitUntil(() -> configRequests() == 2);
        String switched = activity.getString(R.string.server_switched_automatically);
        waitUntil(() -> switched.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(up(activity));
        assertEquals("connectivity", lastEvent("connect_failure").optString("failure_kind"));
    }

    @Test
    public void manualServerThatStaysDownFailsWithoutSwitching() {
        // A manual selection that stays down makes one config request, shows the failure dialog
        // and ends disconnected.
        MainActivity activity = started("fr-par", true);
        tap(activity);
        String failed = activity.getString(R.string.connection_failed);
        waitUntil(() -> failed.equals(dialogMessage()) && !activity.connecting);
        assertFalse(up(activity));
        assertEquals(1, configRequests());
        assertEquals(activity.getString(R.string.disconnected), text(activity, R.id.statusText));
    }

    /**
     * Taps connect, waits for the consent activity to be started for a result, then answers it
     * with the given result code.
     */
    private static void answerConsent(MainActivity activity, int result) {
        tap(activity);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, null);
    }

    @Test
    public void vpnConsentRefusedShowsErrorThenGrantedConnects() {
        // A non-null prepare result means the system consent screen is needed before connecting.
        ShadowVpnService.setPrepareResult(new Intent());
        MainActivity activity = started(null, false);
        // Refusing consent shows the no-permission message and leaves the tunnel down; a second
        // tap with consent granted connects.
        answerConsent(activity, Activity.RESULT_CANCELED);
        assertEquals(activity.getString(R.string.no_vpn_permission), dialogMessage());
        assertFalse(up(activity));
        answerConsent(activity, Activity.RESULT_OK);
        waitUntil(() -> "203.0.113.24".equals(text(activity, R.id.exitIpValue)));
    }
}
