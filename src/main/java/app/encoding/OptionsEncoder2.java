package app.encoding;

import a2.MessageBuilder;

public final class OptionsEncoder2 implements p3.d_2
{
    public static final OptionsEncoder2 INSTANCE;
    
    static {
        INSTANCE = new OptionsEncoder2();
        // The innermost call runs first: options is passed 1 and errorCode 2.
        MessageBuilder.finishField(2, FieldEncoding.DEFAULT, MessageBuilder.chainField(1, FieldEncoding.DEFAULT, p3.c_2.a("options"), "errorCode"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) {
        MessageBuilder.checkValue(o);
        final p3.e_2 context = (p3.e_2)o2;
        throw null;
    }
}
