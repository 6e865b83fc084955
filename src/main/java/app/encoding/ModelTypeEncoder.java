/*
 * Singleton ObjectEncoder whose class initializer chains tag 1, named "modelType", onto the
 * "maxResults" builder and finishes with tag 2.
 */
package app.encoding;

public final class ModelTypeEncoder implements ObjectEncoder {
  public static final ModelTypeEncoder INSTANCE = new ModelTypeEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("maxResults");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "modelType"));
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
