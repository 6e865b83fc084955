package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with one numbered entry, 1, on an "errorCode" descriptor.
 */
public final class ErrorCodeFieldEncoder implements d_2 {
  public static final ErrorCodeFieldEncoder INSTANCE = new ErrorCodeFieldEncoder();

  static {
    a_2 descriptor = c_2.a("errorCode");
    // The setup is the same as in ErrorCodeEncoder.
    MessageBuilder.finishField(1, FieldEncoding.DEFAULT, descriptor);
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
