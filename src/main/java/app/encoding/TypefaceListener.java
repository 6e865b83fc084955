package app.encoding;

import android.graphics.Typeface;

/** Told when an asynchronously loaded font is ready. */
public interface TypefaceListener {
    void onTypefaceReady(Typeface typeface);
}
