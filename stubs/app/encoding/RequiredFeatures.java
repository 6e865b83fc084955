// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.encoding;

import app.playservices.PlayFeature;

public final class RequiredFeatures {
    public static final PlayFeature FEATURE = new PlayFeature();

    private RequiredFeatures() {
    }
}
