// Stand-in for the scanner library's component registry (not served here).
package l2;

import android.content.Context;

import y3.i_2;

public class p_2 {
    public static final Object b = new Object();
    public final Context context;
    public final i_2 executors;
    public final String name;

    public p_2(Context context, i_2 executors, String name) {
        this.context = context;
        this.executors = executors;
        this.name = name;
    }
}
