/*
 * Singleton ObjectEncoder whose class initializer starts from the "inferenceCommonLogEvent"
 * builder, chains tags 1 and 2 named "options" and "imageInfo", and finishes with tag 3.
 */
package app.encoding;

public final class CommonLogEventEncoder implements ObjectEncoder {
  public static final CommonLogEventEncoder INSTANCE = new CommonLogEventEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("inferenceCommonLogEvent");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The innermost call runs first, so the tags are applied in the order 1, 2, 3.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "options"), "imageInfo"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
