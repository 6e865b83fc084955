package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with three numbered entries on an "errorCode" descriptor.
 */
public final class ColdCallEncoder implements d_2 {
  public static final ColdCallEncoder INSTANCE = new ColdCallEncoder();

  static {
    a_2 descriptor = c_2.a("errorCode");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers 1 to 3 nest innermost first; "imageInfo" gets 1 and "isColdCall" gets 2.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "imageInfo"), "isColdCall"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
