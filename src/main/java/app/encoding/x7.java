package app.encoding;

/** Model statistics written by ModelStatsEncoder, fields a to d as numbers 1 to 4. */
public final class x7 {
    /** Supported formats (bit mask). */
    public final int a;
    public final long b;
    public final int c;
    public final boolean d;

    public x7(int supportedFormats, long durationMs, int errorCode, boolean allowManualInput) {
        this.a = supportedFormats;
        this.b = durationMs;
        this.c = errorCode;
        this.d = allowManualInput;
    }
}
