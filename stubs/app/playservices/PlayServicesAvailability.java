// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.playservices;

public final class PlayServicesAvailability {
    public static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    private PlayServicesAvailability() {
    }
}
