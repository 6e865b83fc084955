/*
 * Singleton ObjectEncoder whose class initializer chains tags 1 and 2, named "eventCount" and
 * "inferenceDurationStats", onto the "logEventKey" builder and finishes with tag 3.
 */
package app.encoding;

public final class InferenceStatsEncoder implements ObjectEncoder {
  public static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("logEventKey");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "eventCount"), "inferenceDurationStats"));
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
