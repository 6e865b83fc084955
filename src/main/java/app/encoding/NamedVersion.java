/*
 * Parcelable that holds a name, a value string and an int version. All three are written inside
 * one block as numbered entries: 1 for name, 2 for value and 3 for version.
 */
package app.encoding;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedVersion extends FieldParcelable {
  public static final Parcelable.Creator<NamedVersion> CREATOR = new CreatorFactory(12);
  public final String name;
  public final String value;
  public final int version;

  /**
   * The constructor takes (name, version, value), which differs from the parcel's numbering of
   * name, value, version.
   */
  public NamedVersion(String name, int version, String value) {
    this.name = name;
    this.value = value;
    this.version = version;
  }

  @Override // android.os.Parcelable
  public final void writeToParcel(Parcel parcel, int flags) {
    // beginField returns the position that endField needs to close the block, so the two calls
    // must pair around the writes.
    int parcelPosition = ParcelWriter.beginField(parcel, 20293);
    ParcelWriter.writeString(parcel, 1, this.name);
    ParcelWriter.writeString(parcel, 2, this.value);
    ParcelWriter.writeInt(parcel, 3, this.version);
    ParcelWriter.endField(parcel, parcelPosition);
  }
}
