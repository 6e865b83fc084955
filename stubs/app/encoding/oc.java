// Stand-in for the scanner library's component registry (not served here).
package app.encoding;

import android.content.Context;

public class oc {
    public final Context context;
    public final mc options;

    public oc(Context context, mc options) {
        this.context = context;
        this.options = options;
    }
}
