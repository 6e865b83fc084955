/*
 * Writes a ModelStats into an EncoderContext as four fields. The class initializer builds one
 * FieldDescriptor per field through MessageBuilder.buildField, pairing supportedFormats,
 * durationMs, errorCode and allowManualInput with the numbers 1 to 4. encode then passes each
 * descriptor with the matching ModelStats field to context.add.
 */
package app.encoding;

import java.io.IOException;

public final class ModelStatsEncoder implements ObjectEncoder
{
    public static final ModelStatsEncoder INSTANCE;
    public static final FieldDescriptor allowManualInputKey;
    public static final FieldDescriptor durationMsKey;
    public static final FieldDescriptor errorCodeKey;
    public static final FieldDescriptor supportedFormatsKey;
    
    static {
        INSTANCE = new ModelStatsEncoder();
        // The descriptors are built out of numeric order, but encode still writes them as 1, 2, 3,
        // 4.
        durationMsKey = MessageBuilder.buildField(2, FieldEncoding.DEFAULT, FieldDescriptor.builder("durationMs"));
        supportedFormatsKey = MessageBuilder.buildField(1, FieldEncoding.DEFAULT, FieldDescriptor.builder("supportedFormats"));
        errorCodeKey = MessageBuilder.buildField(3, FieldEncoding.DEFAULT, FieldDescriptor.builder("errorCode"));
        allowManualInputKey = MessageBuilder.buildField(4, FieldEncoding.DEFAULT, FieldDescriptor.builder("allowManualInput"));
    }
    
    @Override
    public final void encode(final Object value, final Object target) throws IOException {
        // The value must be a ModelStats and the context an EncoderContext. Its fields are written in key order
        // 1 to 4.
        final ModelStats stats = (ModelStats)value;
        final EncoderContext context = (EncoderContext)target;
        context.add(ModelStatsEncoder.supportedFormatsKey, stats.supportedFormats);
        context.add(ModelStatsEncoder.durationMsKey, stats.durationMs);
        context.add(ModelStatsEncoder.errorCodeKey, stats.errorCode);
        context.add(ModelStatsEncoder.allowManualInputKey, stats.allowManualInput);
    }
}
