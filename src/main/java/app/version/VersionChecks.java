package app.version;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** An update entry's OS bounds, as SDK levels; a bound of 0 or less is no bound. */
public final class VersionChecks {
    /** The catalog keys the bounds come from. */
    public static final Set<String> entries = new HashSet<>(Arrays.asList("min_sdk", "max_sdk"));

    private VersionChecks() {}

    public static boolean isOsAtLeast(int minVersion) {
        return minVersion <= 0 || Build.VERSION.SDK_INT >= minVersion;
    }

    public static boolean isOsAtMost(int maxVersion) {
        return maxVersion <= 0 || Build.VERSION.SDK_INT <= maxVersion;
    }
}
