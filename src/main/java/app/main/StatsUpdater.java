/*
 * Runnable that reschedules itself on the activity's main handler one second after each run. While
 * the tunnel reports UP, it shows the session duration, keeps the longest session in preferences
 * and reads WireGuard statistics. It then adds the traffic since the previous tick to three period
 * totals in preferences and appends that delta to the traffic chart. In any other state, including
 * a failed state query, it only resets the duration and traffic labels; the byte baselines on the
 * activity are left as they are.
 */
package app.main;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;
import com.seldatro.vpn.ui.PowerButtonView;
import com.seldatro.vpn.ui.TrafficChartView;

import java.util.Iterator;

import app.collections.TrafficSeries;
import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import app.vpn.WireGuardController;

/** Ticker fired every second: while the tunnel is up it updates duration/traffic, accumulates stats and feeds the chart; otherwise it resets the labels. */
public final class StatsUpdater implements Runnable {
    public final MainActivity activity;

    public StatsUpdater(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Object tunnelState;
        try {
            WireGuardController wireGuardController = activity.controller;
            if (wireGuardController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("controller");
                throw null;
            }
            tunnelState = wireGuardController.currentState();
        } catch (Throwable error) {
            tunnelState = ResultKt.createFailure(error);
        }
        // A failure from currentState, including an unset controller, counts as DOWN.
        Tunnel.State state = Tunnel.State.DOWN;
        if ((tunnelState instanceof Result.Failure ? state : tunnelState) == Tunnel.State.UP) {
            long connectedMillis;
            String uptime = activity.formatUptime();
            long sessionMillis = 0;
            // A connectedAt of 0 or less means no start time, so the session length stays 0.
            if (activity.connectedAt > 0) {
                sessionMillis = System.currentTimeMillis() - activity.connectedAt;
            }
            connectedMillis = sessionMillis;
            // longest-session only grows. Example: a connectedAt 300000 ms before now gives
            // 300000, so a stored 120000 is replaced and a stored 400000 is kept.
            long longest = activity.getPrefs().getLong("longest-session", 0);
            if (connectedMillis > longest) {
                activity.getPrefs().edit().putLong("longest-session", connectedMillis).apply();
            }
            ((TextView) activity.findViewById(R.id.durationValue)).setText(uptime);
            ((PowerButtonView) activity.findViewById(R.id.connectButton)).setState(true, activity.connecting, uptime);
            // If reading statistics fails, the traffic label, totals, baselines and chart all stay
            // unchanged for this tick; only the duration shown above is updated.
            Object statsResult;
            try {
                WireGuardController controller = activity.controller;
                if (controller != null) {
                    Statistics statistics = controller.backend.getStatistics(controller.tunnel);
                    Intrinsics.checkNotNullExpressionValue(statistics, "getStatistics(...)");
                    statsResult = statistics;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controller");
                    throw null;
                }
            } catch (Throwable error) {
                statsResult = ResultKt.createFailure(error);
            }
            if (!(statsResult instanceof Result.Failure)) {
                Statistics statistics = (Statistics) statsResult;
                long totalRx = statistics.totalRx();
                long totalTx = statistics.totalTx();
                // lastRxBytes holds the previous tick's totalRx, and lastTxBytes holds the
                // previous totalTx. Example: baseline 5000 and totalRx 7048 give a delta of 2048.
                // A baseline of 0 or less, or a counter lower than the baseline, gives 0.
                long rxBaseline = activity.lastRxBytes;
                long rxDelta = (rxBaseline <= 0 || totalRx < rxBaseline) ? 0 : totalRx - rxBaseline;
                long txBaseline = activity.lastTxBytes;
                long txDelta = (txBaseline <= 0 || totalTx < txBaseline) ? 0 : totalTx - txBaseline;
                long totalDelta = rxDelta + txDelta;

                // Accumulate traffic statistics every second
                if (rxDelta > 0 || txDelta > 0) {
                    SharedPreferences.Editor edit = activity.getPrefs().edit();
                    Iterator iterator = CollectionsKt.listOf(new Integer[]{0, 1, 2}).iterator();
                    while (iterator.hasNext()) {
                        String statsPeriodKey = activity.getStatsPeriodKey(((Number) iterator.next()).intValue());
                        edit.putLong("stats-rx-" + statsPeriodKey, activity.getPrefs().getLong("stats-rx-" + statsPeriodKey, 0) + rxDelta);
                        edit.putLong("stats-tx-" + statsPeriodKey, activity.getPrefs().getLong("stats-tx-" + statsPeriodKey, 0) + txDelta);
                    }
                    edit.apply();
                }

                // Baselines are set only after the deltas have used the old values. On the first
                // tick the baseline is 0, so the delta is 0 and traffic from before that tick is
                // never added to the totals.
                activity.lastRxBytes = totalRx;
                activity.lastTxBytes = totalTx;
                ((TextView) activity.findViewById(R.id.trafficValue)).setText(activity.formatBytes(totalRx) + " / " + activity.formatBytes(totalTx));
                activity.updateStats();
                TrafficChartView trafficChartView = activity.findViewById(R.id.trafficChart);
                // Both deltas are 0 or more, so the sum is normally non-negative; the clamp keeps
                // a negative value out of the chart.
                float point = (float) totalDelta;
                if (point < 0.0f) {
                    point = 0.0f;
                }
                TrafficSeries trafficSeries = trafficChartView.series;
                trafficSeries.add(Float.valueOf(point));
                // The chart holds at most 24 points and drops the oldest first, so it shows the 24
                // most recent ticks whose statistics read succeeded.
                while (trafficSeries.size > 24) {
                    trafficSeries.removeFirst();
                }
                trafficChartView.invalidate();
            }
        } else {
            ((TextView) activity.findViewById(R.id.durationValue)).setText("00:00:00");
            ((TextView) activity.findViewById(R.id.trafficValue)).setText(activity.getString(R.string.traffic_empty));
        }
        // Posted on both branches, so one initial post keeps the ticker running every second;
        // posting it a second time would start a second chain of ticks.
        activity.mainHandler.postDelayed(this, 1000);
    }
}
