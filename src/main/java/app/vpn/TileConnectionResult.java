/*
 * Immutable outcome of a successful tile connect. It holds the location and server used, the
 * server that failed first when a fallback took over, and whether that switch happened. Equality
 * and hashing cover all four fields.
 */
package app.vpn;

import app.encoding.MessageBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class TileConnectionResult {

    public final String locationId;
    public final String serverId;
    public final String failedServerId;
    public final boolean switched;

    public TileConnectionResult(String locationId, String serverId, String failedServerId, boolean switched) {
        // Only serverId is required to be non-null; locationId and failedServerId may be null.
        Intrinsics.checkNotNullParameter(serverId, "serverId");
        this.locationId = locationId;
        this.serverId = serverId;
        this.failedServerId = failedServerId;
        this.switched = switched;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TileConnectionResult)) {
            return false;
        } else {
            TileConnectionResult r = (TileConnectionResult) other;
            // Each negated x ^ true is just x, so this is plain field-by-field equality.
            return !(Intrinsics.areEqual(this.locationId, r.locationId) ^ true)
                    && !(Intrinsics.areEqual(this.serverId, r.serverId) ^ true)
                    && !(Intrinsics.areEqual(this.failedServerId, r.failedServerId) ^ true)
                    && this.switched == r.switched;
        }
    }

    @Override
    public final int hashCode() {
        // Folds locationId, serverId and failedServerId, in that order, through combineHash with
        // 31, then adds 1 when switched, so equal results hash alike.
        int result = MessageBuilder.combineHash(this.serverId, MessageBuilder.combineHash(this.locationId, 0, 31), 31);
        result = MessageBuilder.combineHash(this.failedServerId, result, 31);
        return result + (this.switched ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "TileConnectionResult(" + "locationId="
                + this.locationId + ", serverId=" + this.serverId
                + ", failedServerId=" + this.failedServerId
                + ", switched=" + this.switched + ')';
    }
}
