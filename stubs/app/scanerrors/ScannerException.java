// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.scanerrors;

public final class ScannerException extends Exception {
    public final int code;

    public ScannerException(String message, int code) {
        super(message);
        this.code = code;
    }
}
