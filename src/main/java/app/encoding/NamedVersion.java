package app.encoding;

import android.os.Parcel;
import android.os.Parcelable;

import z1.a_2;
import f2.b_2;

/**
 * A name, a value and a version written to a parcel under ids 1 to 3.
 */
public final class NamedVersion extends a_2 {
  public static final Parcelable.Creator<NamedVersion> CREATOR = new CreatorFactory(12);
  public final String name;
  public final String value;
  public final int version;

  /**
   * The constructor takes version second, but the parcel writes value as id 2 and version as id 3.
   */
  public NamedVersion(String name, int version, String value) {
    this.name = name;
    this.value = value;
    this.version = version;
  }

  @Override // android.os.Parcelable
  public final void writeToParcel(Parcel parcel, int flags) {
    int parcelPosition = b_2.q(parcel, 20293);
    b_2.n(parcel, 1, this.name);
    b_2.n(parcel, 2, this.value);
    // The version is written as an int field, unlike the two string fields.
    b_2.l(parcel, 3, this.version);
    b_2.r(parcel, parcelPosition);
  }
}
