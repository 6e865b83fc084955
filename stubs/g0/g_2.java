// Stand-in for the scanner library's component registry (not served here).
package g0;

/** A component factory: a(options) builds the component. */
public abstract class g_2 {
    public final int arity;

    public g_2(int arity) {
        this.arity = arity;
    }

    public abstract Object a(Object options);
}
