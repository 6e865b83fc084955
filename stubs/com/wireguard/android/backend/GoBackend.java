// Stand-in for the WireGuard backend (the real one needs a device and is not served).
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each tunnel's state and counters. A VPN tunnel is one device-wide thing, and the activity,
 * the tile and the boot receiver each build their own backend, so both maps are static and keyed
 * by tunnel name.
 */
public final class GoBackend {
    private static final Map<String, Tunnel.State> STATES = new HashMap<>();
    private static final Map<String, Statistics> STATISTICS = new HashMap<>();

    public GoBackend(Context context) {
    }

    /** Returns the new state; UP needs a config. The tunnel is told only when its state changes. */
    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State old;
        synchronized (STATES) {
            old = getState(tunnel);
            if (state == Tunnel.State.TOGGLE) {
                state = old == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
            }
            if (state == Tunnel.State.UP && config == null) {
                throw new IllegalArgumentException("A config is needed to bring tunnel " + tunnel.getName() + " up");
            }
            STATES.put(tunnel.getName(), state);
        }
        if (state != old) {
            tunnel.onStateChange(state);
        }
        return state;
    }

    public Tunnel.State getState(Tunnel tunnel) {
        synchronized (STATES) {
            Tunnel.State state = STATES.get(tunnel.getName());
            return state == null ? Tunnel.State.DOWN : state;
        }
    }

    /** The same object for the same tunnel name, so a caller can set its counters. */
    public Statistics getStatistics(Tunnel tunnel) {
        synchronized (STATISTICS) {
            Statistics statistics = STATISTICS.get(tunnel.getName());
            if (statistics == null) {
                statistics = new Statistics();
                STATISTICS.put(tunnel.getName(), statistics);
            }
            return statistics;
        }
    }
}
