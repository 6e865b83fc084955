package app.encoding;

import a2.MessageBuilder;

public final class LanguageEncoder implements p3.d_2
{
    public static final LanguageEncoder INSTANCE;
    
    static {
        INSTANCE = new LanguageEncoder();
        // Registers the single identifiedLanguage key, passed 1, once at class initialization.
        MessageBuilder.finishField(1, FieldEncoding.DEFAULT, p3.c_2.a("identifiedLanguage"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) {
        MessageBuilder.checkValue(o);
        final p3.e_2 context = (p3.e_2)o2;
        throw null;
    }
}
