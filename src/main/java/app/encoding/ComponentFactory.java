package app.encoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ComponentFactory extends g0.g_2
{
    public final int kind;
    
    public ComponentFactory(final int kind) {
        super(2);
        this.kind = kind;
    }
    
    /**
     * Only kind 0 builds an rc. Every other kind falls to default and builds an l2.p_2. The
     * argument must be the options type for its kind, or the cast throws ClassCastException.
     */
    @Override
    public final Object a(final Object o) {
        // kind selects which component this factory builds
        switch (this.kind) {
            default: {
                final l2.o options = (l2.o)o;
                final Object shared = l2.p_2.b;
                final y3.f_2 components = y3.f_2.b();
                final Context appContext = (Context)y3.f_2.b().a(Context.class);
                final List list = new ArrayList();
                if (options.b) {
                    list.add(new g.c_2(appContext, options));
                }
                final Context context = (Context)components.a(Context.class);
                final y3.i_2 executors = (y3.i_2)components.a(y3.i_2.class);
                final String name = options.a;
                return new l2.p_2(context, executors, name);
            }
            case 0: {
                final mc options = (mc)o;
                final Object shared = rc.i;
                final y3.f_2 components = y3.f_2.b();
                final Context appContext = (Context)y3.f_2.b().a(Context.class);
                final oc loader = new oc(appContext, options);
                final Context context = (Context)components.a(Context.class);
                final y3.i_2 executors = (y3.i_2)components.a(y3.i_2.class);
                final String name = options.a;
                return new rc(context, executors, loader, name);
            }
        }
    }
}
