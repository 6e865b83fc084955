package app.encoding;

import android.os.Parcel;

/**
 * Writes field-numbered parcels. Each field starts with an int header: the id in the low 16 bits
 * and the payload size in the high 16, or 0xFFFF there and the size in the next int. An object is
 * itself such a field (id 20293) around its fields. app.encoding.CreatorFactory reads them back.
 */
public final class ParcelWriter {

    private ParcelWriter() {
    }

    /** Starts a field with a size to be filled in by endField; returns where its payload starts. */
    public static int beginField(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends the field whose payload started at start, writing its size. */
    public static void endField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** A string field; a null string writes nothing, so it reads back as absent. */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) {
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        endField(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt((4 << 16) | id);
        parcel.writeInt(value);
    }
}
