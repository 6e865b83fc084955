// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.scanner;

import app.moduleapi.ModuleApi;

public final class ScannerModuleApi implements ModuleApi {
    public static final ScannerModuleApi INSTANCE = new ScannerModuleApi();

    private ScannerModuleApi() {
    }
}
