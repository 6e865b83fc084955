/*
 * Singleton ObjectEncoder with the same setup as ErrorCodeEncoder: one field, tag 1 with default
 * encoding, finished on the "errorCode" builder.
 */
package app.encoding;

public final class ErrorCodeFieldEncoder implements ObjectEncoder {
  public static final ErrorCodeFieldEncoder INSTANCE = new ErrorCodeFieldEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("errorCode");
    MessageBuilder.finishField(1, FieldEncoding.DEFAULT, descriptor);
  }

  @Override
  public final void encode(Object value, Object target) {
    // checkValue runs before target is cast.
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
