// Stand-in for Google Play services' code scanner (not served here; no real scanner is reachable).
package app.moduleresponse;

public final class AvailabilityResponse {
    public AvailabilityResponse(int status, boolean available) {
    }
}
