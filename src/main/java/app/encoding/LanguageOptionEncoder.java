/*
 * Singleton ObjectEncoder whose class initializer chains tags 3 and 4, named "isUsingLegacyApi"
 * and "sdkVersion", onto the "languageOption" builder and finishes with tag 5.
 */
package app.encoding;

public final class LanguageOptionEncoder implements ObjectEncoder {
  public static final LanguageOptionEncoder INSTANCE = new LanguageOptionEncoder();

  static {
    FieldDescriptorBuilder descriptor = FieldDescriptor.builder("languageOption");
    FieldEncoding encoding = FieldEncoding.DEFAULT;
    // The numbering starts at tag 3 here, not at 1.
    MessageBuilder.finishField(5, encoding, MessageBuilder.chainField(4, encoding, MessageBuilder.chainField(3, encoding, descriptor, "isUsingLegacyApi"), "sdkVersion"));
  }

  @Override
  public final void encode(Object value, Object target) {
    MessageBuilder.checkValue(value);
    EncoderContext context = (EncoderContext) target;
    // Always fails with a NullPointerException.
    throw null;
  }
}
