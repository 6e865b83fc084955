package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with three numbered entries on a "logEventKey" descriptor.
 */
public final class InferenceStatsEncoder implements d_2 {
  public static final InferenceStatsEncoder INSTANCE = new InferenceStatsEncoder();

  static {
    a_2 descriptor = c_2.a("logEventKey");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers 1, 2 and 3 nest innermost first; each call wraps the result of the one inside it.
    MessageBuilder.finishField(3, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "eventCount"), "inferenceDurationStats"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
