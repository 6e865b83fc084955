package app.encoding;

/** Model statistics written by ModelStatsEncoder, its fields as numbers 1 to 4. */
public final class ModelStats {
    /** Supported formats (bit mask). */
    public final int supportedFormats;
    public final long durationMs;
    public final int errorCode;
    public final boolean allowManualInput;

    public ModelStats(int supportedFormats, long durationMs, int errorCode, boolean allowManualInput) {
        this.supportedFormats = supportedFormats;
        this.durationMs = durationMs;
        this.errorCode = errorCode;
        this.allowManualInput = allowManualInput;
    }
}
