/*
 * Exercises the pieces that need the Android runtime under Robolectric. Parcelables are written
 * and read back, and field-framed parcels are read with unknown fields and a wrong header. It also
 * checks that the surrounding text and selection are copied into EditorInfo extras, and that the
 * scan option reports a scanner error after a looper turn.
 */
package com.seldatro.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.BadParcelableException;
import android.os.Looper;
import android.os.Parcel;
import android.view.inputmethod.EditorInfo;
import app.encoding.EditorInfoUtil;
import app.encoding.NamedVersion;
import app.encoding.ParcelWriter;
import app.encoding.TokenPair;
import app.main.DialogOptionsClickListener;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The public pieces that need Android: parcels, editor extras, the scan path. */
public class AndroidPartsTest extends AppTest {
    /**
     * Writes the value, then rewinds the parcel to its start so a CREATOR can read it back.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelablesComeBackAsWritten() {
        TokenPair pair = TokenPair.CREATOR.createFromParcel(written(new TokenPair("tok", "sec")));
        assertEquals("tok", pair.first);
        assertEquals("sec", pair.second);
        // A null string field survives the round trip as null.
        assertNull(TokenPair.CREATOR.createFromParcel(written(new TokenPair(null, "sec"))).first);
        NamedVersion named = NamedVersion.CREATOR.createFromParcel(written(new NamedVersion("model", 7, "v1")));
        assertEquals("model", named.name);
        assertEquals(7, named.version);
        assertEquals("v1", named.value);
    }

    @Test
    public void parcelReaderSkipsUnknownFieldsAndRejectsAForeignHeader() {
        Parcel parcel = Parcel.obtain();
        // Builds a field-framed object by hand, using the header value NamedVersion's reader
        // accepts.
        int start = ParcelWriter.beginField(parcel, 20293);
        // Field 9 is unknown to NamedVersion and must be skipped. Field 3 is read as the version
        // (4), and no name field is written, so the name stays null.
        ParcelWriter.writeString(parcel, 9, "unknown");
        ParcelWriter.writeInt(parcel, 3, 4);
        ParcelWriter.endField(parcel, start);
        // An int written after the object checks that the reader stops exactly at the object's end
        // and leaves it readable.
        parcel.writeInt(77);
        parcel.setDataPosition(0);
        NamedVersion named = NamedVersion.CREATOR.createFromParcel(parcel);
        assertEquals(4, named.version);
        assertNull(named.name);
        assertEquals(77, parcel.readInt());
        Parcel foreign = Parcel.obtain();
        // A parcel that starts with any other header makes TokenPair's reader throw
        // BadParcelableException.
        foreign.writeInt(1234);
        foreign.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> TokenPair.CREATOR.createFromParcel(foreign));
    }

    @Test
    public void surroundingTextIsCopiedIntoTheEditorExtras() {
        EditorInfo info = new EditorInfo();
        StringBuilder text = new StringBuilder("hello");
        EditorInfoUtil.putSurroundingText(info, text, 5, 2);
        // The builder is changed after the call: the extras still hold "hello", so the text was
        // copied, not referenced.
        text.append(" world");
        String key = "androidx.core.view.inputmethod.EditorInfoCompat.";
        assertEquals("hello", info.extras.getCharSequence(key + "CONTENT_SURROUNDING_TEXT").toString());
        // Arguments 5 and 2 land in the HEAD and END selection extras, as the assertions check.
        assertEquals(5, info.extras.getInt(key + "CONTENT_SELECTION_HEAD"));
        assertEquals(2, info.extras.getInt(key + "CONTENT_SELECTION_END"));
        // Null text clears the surrounding-text extra left by the earlier call.
        EditorInfoUtil.putSurroundingText(info, null, 0, 0);
        assertNull(info.extras.getCharSequence(key + "CONTENT_SURROUNDING_TEXT"));
    }

    @Test
    public void scanWithoutPlayServicesShowsTheScannerError() {
        MainActivity activity = launch().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        new DialogOptionsClickListener(activity, 0).onClick(null, 0);
        // No dialog appears synchronously: the error is delivered on a later main-looper turn.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.operation_failed), shadowOf(error).getTitle().toString());
        // Under Robolectric the scanner module is unsupported, and its exception text becomes the
        // dialog message.
        assertEquals("Code scanner module is not supported on current Google Play Services version, please upgrade.",
            shadowOf(error).getMessage().toString());
    }
}
