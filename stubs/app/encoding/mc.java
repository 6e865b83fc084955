// Stand-in for the scanner library's component registry (not served here).
package app.encoding;

/** Options of the kind-0 component. */
public class mc {
    public final String a;

    public mc(String name) {
        this.a = name;
    }
}
