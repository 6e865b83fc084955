// Stand-in for the WireGuard backend (the real one needs a device and is not served).
package com.wireguard.android.backend;

/** A named tunnel; the backend reports each change of its state through onStateChange. */
public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    enum State { DOWN, TOGGLE, UP }
}
