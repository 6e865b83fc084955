/*
 * Drives the fastest-server feature of MainActivity in two ways. The first clicks the fastest
 * button and waits for the ping to finish. The second runs SelectFastestServerCoroutine directly
 * through runBlocking with a fixed ping map, then checks the toast and the stored preferences.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.main.SelectFastestServerCoroutine;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FastestTest extends AppTest {
    @Test
    public void fastestButtonWithNoServerReachableShowsPingFailed() {
        MainActivity activity = started(null, false);
        TextView button = activity.findViewById(R.id.fastestButton);
        // The button label changes to the measuring text as soon as it is clicked, before any ping
        // result exists.
        button.performClick();
        assertEquals(activity.getString(R.string.measuring_ping), button.getText().toString());
        // Polls pingInProgress, so the dialog and label checks run only after the measurement has
        // ended.
        waitUntil(() -> !activity.pingInProgress);
        assertEquals(activity.getString(R.string.ping_failed),
            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(activity.getString(R.string.measure_fastest), button.getText().toString());
        // A failed measurement leaves the selection on the automatic global entry.
        assertEquals("auto-global", activity.selectedServer.id);
    }

    @Test
    public void measuredPingsSelectFastestServerUsableWithoutCode() throws Exception {
        MainActivity activity = started(null, false);
        // The lowest value is us-hou at 5 ms, yet the expected pick is de-ber at 25 ms, so the
        // lowest ping alone does not decide the choice.
        Map<String, Long> pings = Map.of("us-hou", 5L, "de-fra", 40L, "de-ber", 25L, "fr-par", 30L);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new SelectFastestServerCoroutine(activity, pings, true, null));
        // The toast names the chosen country and its ping: Germany and 25.
        assertEquals(activity.getString(R.string.fastest_selected, "Germany", 25L), ShadowToast.getTextOfLatestToast());
        assertEquals("de-ber", ui().getString("location_id", null));
        assertTrue(ui().getBoolean("manual_server_selection", false));
    }
}
