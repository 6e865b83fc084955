// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.barcode;

public final class ScannerOptions {
    public ScannerOptions(int formats, boolean allowManualInput, boolean autoZoom) {
    }
}
