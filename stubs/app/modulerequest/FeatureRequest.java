// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.modulerequest;

import java.util.List;

import app.moduleapi.ModuleApi;

public final class FeatureRequest {
    public final List<ModuleApi> features;

    private FeatureRequest(List<ModuleApi> features) {
        this.features = features;
    }

    public static FeatureRequest of(List<ModuleApi> features, boolean urgent) {
        return new FeatureRequest(features);
    }
}
