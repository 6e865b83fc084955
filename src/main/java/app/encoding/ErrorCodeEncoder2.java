package app.encoding;

import a2.MessageBuilder;

public final class ErrorCodeEncoder2 implements p3.d_2
{
    public static final ErrorCodeEncoder2 INSTANCE;
    
    static {
        INSTANCE = new ErrorCodeEncoder2();
        // Registers the single errorCode key, passed 1, once at class initialization.
        MessageBuilder.finishField(1, FieldEncoding.DEFAULT, p3.c_2.a("errorCode"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) {
        MessageBuilder.checkValue(o);
        final p3.e_2 context = (p3.e_2)o2;
        throw null;
    }
}
