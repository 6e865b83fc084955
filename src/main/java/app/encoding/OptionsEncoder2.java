/*
 * A singleton ObjectEncoder. When the class first loads, its initializer passes the field names
 * options and errorCode, with the numbers 1 and 2, through chained MessageBuilder calls.
 */
package app.encoding;

public final class OptionsEncoder2 implements ObjectEncoder
{
    public static final OptionsEncoder2 INSTANCE;
    
    static {
        INSTANCE = new OptionsEncoder2();
        MessageBuilder.finishField(2, FieldEncoding.DEFAULT, MessageBuilder.chainField(1, FieldEncoding.DEFAULT, FieldDescriptor.builder("options"), "errorCode"));
    }
    
    @Override
    public final void encode(final Object value, final Object target) {
        MessageBuilder.checkValue(value);
        final EncoderContext context = (EncoderContext)target;
        throw null;
    }
}
