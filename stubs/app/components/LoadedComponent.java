// Stand-in for the scanner library's component registry (not served here).
package app.components;

import android.content.Context;

public class LoadedComponent {
    public static final Object SHARED = new Object();
    public final Context context;
    public final RegistryExecutors executors;
    public final ComponentLoader loader;
    public final String name;

    public LoadedComponent(Context context, RegistryExecutors executors, ComponentLoader loader, String name) {
        this.context = context;
        this.executors = executors;
        this.loader = loader;
        this.name = name;
    }
}
