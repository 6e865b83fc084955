// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.playservices;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesUtil {
    public static final AtomicBoolean flag = new AtomicBoolean();

    private PlayServicesUtil() {
    }
}
