// Stand-in for the scanner library's component registry (not served here).
package l2;

/** Options of a named component. */
public class o {
    public final String a;
    public final boolean b;

    public o(String name, boolean enabled) {
        this.a = name;
        this.b = enabled;
    }
}
