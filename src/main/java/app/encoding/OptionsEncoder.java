package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with three numbered entries on an "options" descriptor.
 */
public final class OptionsEncoder implements d_2 {
  public static final OptionsEncoder INSTANCE = new OptionsEncoder();

  static {
    a_2 descriptor = c_2.a("options");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers 1, 2 and 3 nest innermost first; "eventType" gets 1 and "errorCode" gets 2.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "eventType"), "errorCode"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
