/*
 * A singleton ObjectEncoder whose class initializer passes the field name errorCode with the
 * number 1 to MessageBuilder.finishField when the class first loads.
 */
package app.encoding;

public final class ErrorCodeEncoder2 implements ObjectEncoder
{
    public static final ErrorCodeEncoder2 INSTANCE;
    
    static {
        INSTANCE = new ErrorCodeEncoder2();
        MessageBuilder.finishField(1, FieldEncoding.DEFAULT, FieldDescriptor.builder("errorCode"));
    }
    
    @Override
    public final void encode(final Object value, final Object target) {
        MessageBuilder.checkValue(value);
        final EncoderContext context = (EncoderContext)target;
        throw null;
    }
}
