package app.update;

import android.net.Uri;

/** Update files are taken only over HTTPS from the provider's own domain. */
public final class UpdateChecks {
    public static final String TRUSTED_DOMAIN = "nimbus-vpn.example";

    private UpdateChecks() {}

    public static boolean isTrustedUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return "https".equals(uri.getScheme()) && isTrustedHost(uri.getHost());
    }

    public static boolean isTrustedHost(String host) {
        return host != null && (host.equals(TRUSTED_DOMAIN) || host.endsWith("." + TRUSTED_DOMAIN));
    }
}
