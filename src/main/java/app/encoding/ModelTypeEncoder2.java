package app.encoding;

import a2.MessageBuilder;

public final class ModelTypeEncoder2 implements p3.d_2
{
    public static final ModelTypeEncoder2 INSTANCE;
    
    static {
        INSTANCE = new ModelTypeEncoder2();
        // The innermost call runs first: modelType is passed 1, isDownloaded 2 and modelName 3.
        MessageBuilder.finishField(3, FieldEncoding.DEFAULT, MessageBuilder.chainField(2, FieldEncoding.DEFAULT, MessageBuilder.chainField(1, FieldEncoding.DEFAULT, p3.c_2.a("modelType"), "isDownloaded"), "modelName"));
    }
    
    @Override
    public final void a(final Object o, final Object o2) {
        MessageBuilder.checkValue(o);
        final p3.e_2 context = (p3.e_2)o2;
        throw null;
    }
}
