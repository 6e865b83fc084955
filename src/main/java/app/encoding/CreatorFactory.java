/*
 * Reads field-numbered parcels back into a TokenPair or a NamedVersion, chosen by kind.
 * createFromParcel checks the object header, works out where the object ends and reads fields
 * until that point. After each field it jumps by the field's declared length, so unknown ids or
 * short reads cannot misalign the next header.
 */
package app.encoding;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the parcels ParcelWriter writes: kind 11 a TokenPair, kind 12 a NamedVersion. Unknown
 * field ids are skipped and absent fields stay null or 0.
 */
public final class CreatorFactory implements Parcelable.Creator {
    /**
     * 11 gives a TokenPair; any other value gives a NamedVersion.
     */
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int header = parcel.readInt();
        // Only the low 16 bits hold the id, and an object must carry 20293 there.
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int length = size(parcel, header);
        // size may consume an extra int, so end is measured from after the length.
        int end = parcel.dataPosition() + length;
        String first = null;
        String second = null;
        int number = 0;
        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();
            int fieldLength = size(parcel, field);
            int start = parcel.dataPosition();
            switch (field & 0xFFFF) {
                case 1:
                    first = parcel.readString();
                    break;
                case 2:
                    second = parcel.readString();
                    break;
                case 3:
                    number = parcel.readInt();
                    break;
                default:
                    break;
            }
            // Jumping by the declared length skips unknown fields and any unread bytes.
            parcel.setDataPosition(start + fieldLength);
        }
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
        // Field 2 is a TokenPair's second string but a NamedVersion's last argument.
        return kind == 11 ? new TokenPair(first, second) : new NamedVersion(first, number, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return kind == 11 ? new TokenPair[size] : new NamedVersion[size];
    }

    private static int size(Parcel parcel, int header) {
        // For example, a header of 0x00040003 gives 4 bytes for id 3, while 0xFFFF0001 makes the
        // size the next int.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
    }
}
