package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.main.SelectFastestServerCoroutine;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FastestTest extends AppTest {
    private MainActivity started() {
        MainActivity activity = launch().get();
        waitUntil(() -> !activity.servers.isEmpty() && !activity.pingInProgress);
        return activity;
    }

    @Test
    public void fastestButtonWithNoServerReachableShowsPingFailed() {
        MainActivity activity = started();
        TextView button = activity.findViewById(R.id.fastestButton);
        button.performClick();
        assertEquals(activity.getString(R.string.measuring_ping), button.getText().toString());
        waitUntil(() -> !activity.pingInProgress);
        assertEquals(activity.getString(R.string.ping_failed),
            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(activity.getString(R.string.measure_fastest), button.getText().toString());
        assertEquals("auto-global", activity.selectedServer.id);
    }

    @Test
    public void measuredPingsSelectFastestServerUsableWithoutCode() throws Exception {
        MainActivity activity = started();
        Map<String, Long> pings = Map.of("us-hou", 5L, "de-fra", 40L, "de-ber", 25L, "fr-par", 30L);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SelectFastestServerCoroutine(activity, pings, true, null));
        assertEquals(activity.getString(R.string.fastest_selected, "Germany", 25L), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = app.getSharedPreferences("xs_vpn_ui", 0);
        assertEquals("de-ber", prefs.getString("location_id", null));
        assertTrue(prefs.getBoolean("manual_server_selection", false));
    }
}
