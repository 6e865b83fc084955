package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with three numbered entries on a "languageOption" descriptor.
 */
public final class LanguageOptionEncoder implements d_2 {
  public static final LanguageOptionEncoder INSTANCE = new LanguageOptionEncoder();

  static {
    a_2 descriptor = c_2.a("languageOption");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers start at 3 and run 3, 4, 5; numbers 1 and 2 are not used here.
    MessageBuilder.finishField(5, encoding, MessageBuilder.chainField(4, encoding, MessageBuilder.chainField(3, encoding, descriptor, "isUsingLegacyApi"), "sdkVersion"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
