package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with two numbered entries, 1 and 2, on an "eventType" descriptor.
 */
public final class EventTypeEncoder implements d_2 {
  public static final EventTypeEncoder INSTANCE = new EventTypeEncoder();

  static {
    a_2 descriptor = c_2.a("eventType");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // This setup is the same as in ErrorEventEncoder.
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "errorCode"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
