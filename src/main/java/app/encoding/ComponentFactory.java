/*
 * Builds one of two component types from an options object, choosing by the kind fixed at
 * construction. Both paths read the Context and RegistryExecutors from the ComponentRegistry
 * singleton, so the registry must hold both before create is called. The kind 0 path wraps its
 * LoaderOptions in a ComponentLoader that the LoadedComponent receives. The other path gives
 * NamedComponent only the options' name.
 */
package app.encoding;

import android.content.Context;

import app.components.ComponentEntry;
import app.components.ComponentFactoryBase;
import app.components.ComponentLoader;
import app.components.ComponentOptions;
import app.components.ComponentRegistry;
import app.components.LoadedComponent;
import app.components.LoaderOptions;
import app.components.NamedComponent;
import app.components.RegistryExecutors;

import java.util.ArrayList;
import java.util.List;

public final class ComponentFactory extends ComponentFactoryBase
{
    /**
     * Fixed for the life of the instance and read on every create call.
     */
    public final int kind;
    
    public ComponentFactory(final int kind) {
        // The base class receives 2 for every kind.
        super(2);
        this.kind = kind;
    }
    
    /**
     * Only kind 0 builds a LoadedComponent. Every other kind falls to default and builds a
     * NamedComponent. The argument must be the options type for its kind, or the cast throws
     * ClassCastException.
     */
    @Override
    public final Object create(final Object argument) {
        // kind selects which component this factory builds
        switch (this.kind) {
            default: {
                final ComponentOptions options = (ComponentOptions)argument;
                final Object shared = NamedComponent.SHARED;
                final ComponentRegistry components = ComponentRegistry.getInstance();
                final Context appContext = (Context)ComponentRegistry.getInstance().get(Context.class);
                final List list = new ArrayList();
                if (options.enabled) {
                    list.add(new ComponentEntry(appContext, options));
                }
                final Context context = (Context)components.get(Context.class);
                final RegistryExecutors executors = (RegistryExecutors)components.get(RegistryExecutors.class);
                final String name = options.name;
                return new NamedComponent(context, executors, name);
            }
            case 0: {
                final LoaderOptions options = (LoaderOptions)argument;
                final Object shared = LoadedComponent.SHARED;
                final ComponentRegistry components = ComponentRegistry.getInstance();
                final Context appContext = (Context)ComponentRegistry.getInstance().get(Context.class);
                // The loader combines the registry's Context with the caller's options and is
                // handed to the new component.
                final ComponentLoader loader = new ComponentLoader(appContext, options);
                final Context context = (Context)components.get(Context.class);
                final RegistryExecutors executors = (RegistryExecutors)components.get(RegistryExecutors.class);
                final String name = options.name;
                return new LoadedComponent(context, executors, loader, name);
            }
        }
    }
}
