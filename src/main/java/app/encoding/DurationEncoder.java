/*
 * Singleton ObjectEncoder whose class initializer chains tag 1, named "durationMs", onto the
 * "errorCode" builder and then finishes with tag 2.
 */
package app.encoding;

public final class DurationEncoder implements ObjectEncoder {
  public static final DurationEncoder INSTANCE = new DurationEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("errorCode");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "durationMs"));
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
