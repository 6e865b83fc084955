package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with two numbered entries on a "maxResults" descriptor.
 */
public final class ModelTypeEncoder implements d_2 {
  public static final ModelTypeEncoder INSTANCE = new ModelTypeEncoder();

  static {
    a_2 descriptor = c_2.a("maxResults");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The inner call gets number 1 and the outer gets 2; "modelType" is paired with 1.
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "modelType"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
