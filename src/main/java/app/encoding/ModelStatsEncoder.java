package app.encoding;

import a2.MessageBuilder;

import java.io.IOException;

public final class ModelStatsEncoder implements p3.d_2
{
    public static final ModelStatsEncoder INSTANCE;
    public static final p3.c_2 allowManualInputKey;
    public static final p3.c_2 durationMsKey;
    public static final p3.c_2 errorCodeKey;
    public static final p3.c_2 supportedFormatsKey;
    
    static {
        INSTANCE = new ModelStatsEncoder();
        // The integer passed, not the initialization order, orders these keys: supportedFormats 1,
        // durationMs 2, errorCode 3, allowManualInput 4.
        durationMsKey = MessageBuilder.buildField(2, FieldEncoding.DEFAULT, p3.c_2.a("durationMs"));
        supportedFormatsKey = MessageBuilder.buildField(1, FieldEncoding.DEFAULT, p3.c_2.a("supportedFormats"));
        errorCodeKey = MessageBuilder.buildField(3, FieldEncoding.DEFAULT, p3.c_2.a("errorCode"));
        allowManualInputKey = MessageBuilder.buildField(4, FieldEncoding.DEFAULT, p3.c_2.a("allowManualInput"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) throws IOException {
        // The value must be an x7 and the context a p3.e_2. Its fields a through d are written in
        // key order 1 to 4.
        final x7 stats = (x7)o;
        final p3.e_2 context = (p3.e_2)o2;
        context.c(ModelStatsEncoder.supportedFormatsKey, stats.a);
        context.c(ModelStatsEncoder.durationMsKey, stats.b);
        context.c(ModelStatsEncoder.errorCodeKey, stats.c);
        context.c(ModelStatsEncoder.allowManualInputKey, stats.d);
    }
}
