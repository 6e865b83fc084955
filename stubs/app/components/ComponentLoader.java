// Stand-in for the scanner library's component registry (not served here).
package app.components;

import android.content.Context;

public class ComponentLoader {
    public final Context context;
    public final LoaderOptions options;

    public ComponentLoader(Context context, LoaderOptions options) {
        this.context = context;
        this.options = options;
    }
}
