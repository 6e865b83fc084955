// Stand-in for the scanner library's component registry (not served here).
package app.components;

import android.content.Context;

public class NamedComponent {
    public static final Object SHARED = new Object();
    public final Context context;
    public final RegistryExecutors executors;
    public final String name;

    public NamedComponent(Context context, RegistryExecutors executors, String name) {
        this.context = context;
        this.executors = executors;
        this.name = name;
    }
}
