package app.encoding;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of strings written as entry 1 (first) and entry 2 (second) inside one block.
 */
public final class TokenPair extends FieldParcelable {
  public static final Parcelable.Creator<TokenPair> CREATOR = new CreatorFactory(11);
  public final String second;

  public final String first;

  public TokenPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  @Override // android.os.Parcelable
  public final void writeToParcel(Parcel parcel, int flags) {
    // The position returned by beginField is passed to endField to close the block after both
    // strings are written.
    int headerPosition = ParcelWriter.beginField(parcel, 20293);
    ParcelWriter.writeString(parcel, 1, this.first);
    ParcelWriter.writeString(parcel, 2, this.second);
    ParcelWriter.endField(parcel, headerPosition);
  }
}
