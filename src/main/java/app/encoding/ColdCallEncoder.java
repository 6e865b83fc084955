/*
 * Singleton ObjectEncoder whose class initializer builds field descriptors from the "errorCode"
 * builder, with tags 1 and 2 named "imageInfo" and "isColdCall", and finishes with tag 3.
 */
package app.encoding;

public final class ColdCallEncoder implements ObjectEncoder {
  public static final ColdCallEncoder INSTANCE = new ColdCallEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("errorCode");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The calls nest, so tag 1 is chained first and finishField with tag 3 runs last.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "imageInfo"), "isColdCall"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
