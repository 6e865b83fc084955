// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.playservices;

/** A Play services feature an API call needs. */
public final class PlayFeature {
}
