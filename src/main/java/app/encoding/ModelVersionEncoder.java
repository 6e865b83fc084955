/*
 * Singleton ObjectEncoder whose class initializer chains tags 1 to 3, named "type", "version" and
 * "featureLevel", onto the "name" builder and finishes with tag 4.
 */
package app.encoding;

public final class ModelVersionEncoder implements ObjectEncoder {
  public static final ModelVersionEncoder INSTANCE = new ModelVersionEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("name");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The innermost call runs first, so the tags are applied in the order 1, 2, 3, 4.
    MessageBuilder.finishField(4, encoding, MessageBuilder.chainField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "type"), "version"), "featureLevel"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
