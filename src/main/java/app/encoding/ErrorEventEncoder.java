package app.encoding;

/**
 * Encoder whose static setup chains two numbered entries, 1 and 2, onto an "eventType" descriptor.
 */
public final class ErrorEventEncoder implements ObjectEncoder {
  public static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("eventType");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The inner call gets number 1 and the outer gets 2; changing either number changes this
    // encoder's layout.
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "errorCode"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    // A target that is not an EncoderContext fails here with ClassCastException.
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
