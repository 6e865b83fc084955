/*
 * Singleton ObjectEncoder whose class initializer chains tag 1, named "errorCode", onto the
 * "eventType" builder and finishes with tag 2, the same setup as ErrorEventEncoder.
 */
package app.encoding;

public final class EventTypeEncoder implements ObjectEncoder {
  public static final EventTypeEncoder INSTANCE = new EventTypeEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("eventType");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    MessageBuilder.finishField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "errorCode"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
