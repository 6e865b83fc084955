package app.encoding;

import a2.MessageBuilder;

public final class InferenceStatsEncoder2 implements p3.d_2
{
    public static final InferenceStatsEncoder2 INSTANCE;
    
    static {
        INSTANCE = new InferenceStatsEncoder2();
        // The innermost call runs first: logEventKey is passed 1, eventCount 2 and
        // inferenceDurationStats 3.
        MessageBuilder.finishField(3, FieldEncoding.DEFAULT, MessageBuilder.chainField(2, FieldEncoding.DEFAULT, MessageBuilder.chainField(1, FieldEncoding.DEFAULT, p3.c_2.a("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) {
        MessageBuilder.checkValue(o);
        final p3.e_2 context = (p3.e_2)o2;
        throw null;
    }
}
