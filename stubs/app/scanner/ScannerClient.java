// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.scanner;

import android.content.Context;

import app.barcode.ScannerOptions;

public final class ScannerClient {
    public final Context context;

    public ScannerClient(Context context, ScannerOptions options) {
        this.context = context;
    }

    /** Records an outcome code with its times; there is nowhere to report it in this stand-in. */
    public void recordResult(int code, long elapsedRealtime, long currentTimeMillis) {
    }
}
