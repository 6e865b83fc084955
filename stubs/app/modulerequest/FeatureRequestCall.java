// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.modulerequest;

import app.moduleinstall.ModuleInstaller;

/** The remote call that would ask Play services for the features; never made here. */
public final class FeatureRequestCall {
    public FeatureRequestCall(ModuleInstaller installer, FeatureRequest request, int kind) {
    }
}
