package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder whose static setup chains two numbered entries, 1 and 2, onto an "eventType" descriptor.
 */
public final class ErrorEventEncoder implements d_2 {
  public static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

  static {
    a_2 descriptor = c_2.a("eventType");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The inner call gets number 1 and the outer gets 2; changing either number changes this
    // encoder's layout.
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "errorCode"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    // A target that is not an e_2 fails here with ClassCastException.
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
