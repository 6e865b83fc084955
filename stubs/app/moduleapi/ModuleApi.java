// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.moduleapi;

/** An optional Play services module a feature request can ask for. */
public interface ModuleApi {
}
