package z1;

import android.os.Parcelable;

/** Base of the field-numbered parcelables (see f2.b_2); they have no special contents. */
public abstract class a_2 implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
