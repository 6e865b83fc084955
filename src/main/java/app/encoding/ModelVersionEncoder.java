package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with four numbered entries on a "name" descriptor.
 */
public final class ModelVersionEncoder implements d_2 {
  public static final ModelVersionEncoder INSTANCE = new ModelVersionEncoder();

  static {
    a_2 descriptor = c_2.a("name");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers 1 to 4 nest innermost first, with "type", "version" and "featureLevel" at 1, 2 and
    // 3.
    MessageBuilder.finishField(4, encoding, MessageBuilder.chainField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "type"), "version"), "featureLevel"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
