/*
 * A singleton ObjectEncoder. When the class first loads, its initializer passes the field names
 * modelType, isDownloaded and modelName, with the numbers 1 to 3, through nested MessageBuilder
 * calls.
 */
package app.encoding;

public final class ModelTypeEncoder2 implements ObjectEncoder
{
    public static final ModelTypeEncoder2 INSTANCE;
    
    static {
        INSTANCE = new ModelTypeEncoder2();
        MessageBuilder.finishField(3, FieldEncoding.DEFAULT, MessageBuilder.chainField(2, FieldEncoding.DEFAULT, MessageBuilder.chainField(1, FieldEncoding.DEFAULT, FieldDescriptor.builder("modelType"), "isDownloaded"), "modelName"));
    }
    
    @Override
    public final void encode(final Object value, final Object target) {
        MessageBuilder.checkValue(value);
        final EncoderContext context = (EncoderContext)target;
        throw null;
    }
}
