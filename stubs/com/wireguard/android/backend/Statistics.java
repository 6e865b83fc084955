// Stand-in for the WireGuard backend (the real one needs a device and is not served).
package com.wireguard.android.backend;

/** Byte counters of one tunnel. No traffic flows here: the counters stay as a caller sets them. */
public final class Statistics {
    public volatile long rx;
    public volatile long tx;

    public long totalRx() {
        return rx;
    }

    public long totalTx() {
        return tx;
    }
}
