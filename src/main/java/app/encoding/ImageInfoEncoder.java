/*
 * Singleton ObjectEncoder whose class initializer chains "imageInfo", "captionCount",
 * "highestScore" and "imageType" onto the "inferenceCommonLogEvent" builder, then finishes with
 * tag 6.
 */
package app.encoding;

public final class ImageInfoEncoder implements ObjectEncoder {
  public static final ImageInfoEncoder INSTANCE = new ImageInfoEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("inferenceCommonLogEvent");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The innermost call runs first, and the tags go 1, 2, 4, 5, then 6, with tag 3 unused.
    MessageBuilder.finishField(6, encoding,
        MessageBuilder.chainField(5, encoding,
        MessageBuilder.chainField(4, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "imageInfo"), "captionCount"), "highestScore"),
        "imageType"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
