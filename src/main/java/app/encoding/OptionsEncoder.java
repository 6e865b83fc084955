/*
 * Singleton ObjectEncoder whose class initializer chains tags 1 and 2, named "eventType" and
 * "errorCode", onto the "options" builder and finishes with tag 3.
 */
package app.encoding;

public final class OptionsEncoder implements ObjectEncoder {
  public static final OptionsEncoder INSTANCE = new OptionsEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("options");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "eventType"), "errorCode"));
  }

  @Override
  public final void encode(Object value, Object target) {
    // checkValue runs before target is cast to EncoderContext.
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
