// Stand-in for the scanner library's component registry (not served here).
package app.components;

import android.content.Context;

public class ComponentEntry {
    public final Context context;
    public final ComponentOptions options;

    public ComponentEntry(Context context, ComponentOptions options) {
        this.context = context;
        this.options = options;
    }
}
