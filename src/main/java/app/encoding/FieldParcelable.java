package app.encoding;

import android.os.Parcelable;

/** Base of the field-numbered parcelables (see ParcelWriter); they have no special contents. */
public abstract class FieldParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
