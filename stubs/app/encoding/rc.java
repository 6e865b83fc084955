// Stand-in for the scanner library's component registry (not served here).
package app.encoding;

import android.content.Context;

import y3.i_2;

public class rc {
    public static final Object i = new Object();
    public final Context context;
    public final i_2 executors;
    public final oc loader;
    public final String name;

    public rc(Context context, i_2 executors, oc loader, String name) {
        this.context = context;
        this.executors = executors;
        this.loader = loader;
        this.name = name;
    }
}
