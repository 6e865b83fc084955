// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.apicall;

import app.playservices.PlayFeature;

public final class ApiCallBuilder {
    public PlayFeature[] features;
    public int methodKey;
    public boolean autoResolveMissingFeatures;
    public Object call;

    public ApiCallBuilder build() {
        return this;
    }
}
