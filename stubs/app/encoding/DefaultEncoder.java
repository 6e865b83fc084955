// Stand-in for the scanner library's component registry (not served here).
package app.encoding;

/** The registry's fallback encoder. */
public final class DefaultEncoder {
    public static final DefaultEncoder INSTANCE = new DefaultEncoder();
}
