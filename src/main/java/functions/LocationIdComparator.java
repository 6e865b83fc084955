package functions;

import java.util.Comparator;

import app.model.LocationInfo;

/**
 * Orders locations by id, the order the pooled "auto-" entries hash their members in, so the same
 * set of servers gives the same hash whatever order the catalog lists them in.
 */
public final class LocationIdComparator implements Comparator<LocationInfo> {
    /** kind names the calling path (tile or boot); every kind orders by id. */
    public LocationIdComparator(int kind) {
    }

    @Override
    public int compare(LocationInfo a, LocationInfo b) {
        return a.id.compareTo(b.id);
    }
}
