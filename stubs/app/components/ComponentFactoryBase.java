// Stand-in for the scanner library's component registry (not served here).
package app.components;

/** A component factory: create(options) builds the component. */
public abstract class ComponentFactoryBase {
    public final int arity;

    public ComponentFactoryBase(int arity) {
        this.arity = arity;
    }

    public abstract Object create(Object options);
}
