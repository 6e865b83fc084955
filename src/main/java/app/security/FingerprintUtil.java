package app.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.main.ServerFormatter;
import kotlin.collections.ArraysKt;

/** SHA-256 fingerprints of update files, as 64 hex digits. */
public final class FingerprintUtil {
    private FingerprintUtil() {}

    /** True for exactly 64 hex digits, in either case. */
    public static boolean isValid(String sha256) {
        return sha256 != null && sha256.matches("[0-9a-fA-F]{64}");
    }

    /** The file's SHA-256 in lowercase hex. */
    public static String computeFingerprint(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        return ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", ServerFormatter.byteHex);
    }
}
