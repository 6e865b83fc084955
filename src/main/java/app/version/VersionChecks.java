package app.version;

import android.os.Build;

/** An update entry's OS bounds, as SDK levels; a bound of 0 or less is no bound. */
public final class VersionChecks {
    private VersionChecks() {}

    public static boolean isOsAtLeast(int minVersion) {
        return minVersion <= 0 || Build.VERSION.SDK_INT >= minVersion;
    }

    public static boolean isOsAtMost(int maxVersion) {
        return maxVersion <= 0 || Build.VERSION.SDK_INT <= maxVersion;
    }
}
