/*
 * Drives the activity's traffic and session statistics through the fake tunnel backend. Each test
 * connects, sets the backend's rx and tx byte counters, and advances the main looper one second
 * per tick, then reads the totals the stats page shows for each period. Only the growth between
 * two ticks is counted, so the first tick in a test sets the baseline. The counters live on the
 * shared controller, so they are zeroed before and after every test.
 */
package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.vpn.WireGuardController;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatsTest extends AppTest {
    private MainActivity activity;

    @Before
    @After
    public void countersZero() {
        WireGuardController controller = tunnel();
        Statistics counters = controller.backend.getStatistics(controller.tunnel);
        // Zeroing keeps a value left by one test from becoming a baseline or a delta in the next
        // one.
        counters.rx = 0;
        counters.tx = 0;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void connected() {
        activity = started(null, false);
        activity.findViewById(R.id.connectButton).performClick();
        // Connecting is asynchronous, so the exit IP field changing to the stub's address is the
        // sign that the tunnel is up.
        waitUntil(() -> "203.0.113.24".equals(text(R.id.exitIpValue)));
    }

    /** Sets the tunnel's byte counters and lets the once-a-second ticker run. */
    private void tick(long rx, long tx) {
        Statistics counters = activity.controller.backend.getStatistics(activity.controller.tunnel);
        counters.rx = rx;
        counters.tx = tx;
        // idleFor moves the paused main looper's clock forward, which runs the ticker callback
        // that reads these counters.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void showPeriod(int button, int title, String download, String upload) {
        activity.findViewById(button).performClick();
        assertEquals(activity.getString(title), text(R.id.statsPeriodTitle));
        assertEquals(activity.getString(R.string.download_value, download), text(R.id.downloadTotal));
        assertEquals(activity.getString(R.string.upload_value, upload), text(R.id.uploadTotal));
    }

    @Test
    public void tickerAddsTrafficToEveryPeriodAndRecordsLongestSession() {
        connected();
        // The assertions below show that period keys 1 and 2 are the week and the month: 1 MiB of
        // download lands in the week and 1 GiB of upload in the month.
        ui().edit().putLong("stats-rx-" + activity.getStatsPeriodKey(1), 1 << 20)
            .putLong("stats-tx-" + activity.getStatsPeriodKey(2), 1L << 30).commit();
        // The first tick only sets the baseline. The second adds 3048-1000 = 2048 bytes down and
        // 2024-1000 = 1024 bytes up to every period, shown as 2.0 KB and 1.0 KB.
        tick(1000, 1000);
        tick(3048, 2024);
        activity.findViewById(R.id.navStats).performClick();
        showPeriod(R.id.statsToday, R.string.today_usage, "2.0 KB", "1.0 KB");
        // Week download is 1,048,576 + 2,048 bytes, which still rounds to 1.0 MB.
        showPeriod(R.id.statsWeek, R.string.week_usage, "1.0 MB", "1.0 KB");
        showPeriod(R.id.statsMonth, R.string.month_usage, "2.0 KB", "1.0 GB");
        assertNotEquals("00:00:00", text(R.id.longestSession));
        activity.findViewById(R.id.connectButton).performClick();
        waitUntil(() -> activity.controller.currentState() == Tunnel.State.DOWN && !activity.connecting);
        // A tick after disconnecting shows the session fields reset, not frozen at their last
        // values.
        tick(0, 0);
        assertEquals("00:00:00", text(R.id.durationValue));
        assertEquals(activity.getString(R.string.traffic_empty), text(R.id.trafficValue));
    }

    @Test
    public void trafficBeforeFirstTickOrAcrossCounterResetIsNotCountedAndLongerSessionKept() {
        ui().edit().putLong("longest-session", 36_000_000L).commit();
        connected();
        // The 5000 before any baseline is not counted. The drop to 100 is taken as a counter reset
        // and only rebases. Then 1124-100 = 1024 bytes down and 0 bytes up is all that gets
        // counted.
        tick(5000, 5000);
        tick(100, 100);
        tick(1124, 100);
        activity.findViewById(R.id.navStats).performClick();
        showPeriod(R.id.statsToday, R.string.today_usage, "1.0 KB", "0 B");
        // The stored 36,000,000 ms is ten hours, longer than this session, so it is kept.
        assertEquals("10:00:00", text(R.id.longestSession));
    }
}
