// Stand-in for the scanner library's component registry (not served here).
package g;

import android.content.Context;

import l2.o;

public class c_2 {
    public final Context context;
    public final o options;

    public c_2(Context context, o options) {
        this.context = context;
        this.options = options;
    }
}
