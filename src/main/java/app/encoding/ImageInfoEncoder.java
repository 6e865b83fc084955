package app.encoding;

import a2.MessageBuilder;
import p3.c_2;
import p3.d_2;
import p3.e_2;
import w3.a_2;

/**
 * Encoder set up with five numbered entries on an "inferenceCommonLogEvent" descriptor.
 */
public final class ImageInfoEncoder implements d_2 {
  public static final ImageInfoEncoder INSTANCE = new ImageInfoEncoder();

  static {
    a_2 descriptor = c_2.a("inferenceCommonLogEvent");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // Numbers run 1, 2, 4, 5, 6; number 3 is not used here.
    MessageBuilder.finishField(6, encoding,
        MessageBuilder.chainField(5, encoding,
        MessageBuilder.chainField(4, encoding, MessageBuilder.chainField(2, encoding, MessageBuilder.chainField(1, encoding, descriptor, "imageInfo"), "captionCount"), "highestScore"),
        "imageType"));
  }

  @Override
  public final void a(Object value, Object target) {
    MessageBuilder.checkValue(value);
    e_2 context = (e_2) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
