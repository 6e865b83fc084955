/*
 * Stores surrounding text and selection bounds in an EditorInfo's extras, under the key names that
 * androidx EditorInfoCompat uses. It creates the extras Bundle when none exists.
 */
package app.encoding;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoUtil {
  public static final String[] EMPTY = new String[0];

  public static void putSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int selectionHead, int selectionEnd) {
    if (editorInfo.extras == null) {
      editorInfo.extras = new Bundle();
    }
    if (charSequence != null) {
      // The text is copied into a SpannableStringBuilder, so later edits to the caller's sequence
      // leave the stored value unchanged. A null sequence is stored as null.
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
      editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
    } else {
      editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", null);
    }
    // Head and end are stored exactly as given, without checking them against the text length.
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
    editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
  }
}
