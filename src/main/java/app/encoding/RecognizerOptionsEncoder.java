/*
 * Singleton ObjectEncoder whose class initializer chains tags 1 and 2, named "imageInfo" and
 * "recognizerOptions", onto the "inferenceCommonLogEvent" builder and finishes with tag 3.
 */
package app.encoding;

public final class RecognizerOptionsEncoder implements ObjectEncoder {
  public static final RecognizerOptionsEncoder INSTANCE = new RecognizerOptionsEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("inferenceCommonLogEvent");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The innermost call runs first, so the tags are applied in the order 1, 2, 3.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "imageInfo"), "recognizerOptions"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
