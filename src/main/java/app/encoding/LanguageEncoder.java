/*
 * A singleton ObjectEncoder whose class initializer passes the field name identifiedLanguage with
 * the number 1 to MessageBuilder.finishField when the class first loads.
 */
package app.encoding;

public final class LanguageEncoder implements ObjectEncoder
{
    public static final LanguageEncoder INSTANCE;
    
    static {
        INSTANCE = new LanguageEncoder();
        MessageBuilder.finishField(1, FieldEncoding.DEFAULT, FieldDescriptor.builder("identifiedLanguage"));
    }
    
    @Override
    public final void encode(final Object value, final Object target) {
        MessageBuilder.checkValue(value);
        final EncoderContext context = (EncoderContext)target;
        throw null;
    }
}
