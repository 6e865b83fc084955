// Stand-in for the scanner library's component registry (not served here).
package app.components;

/** Options of the kind-0 component. */
public class LoaderOptions {
    public final String name;

    public LoaderOptions(String name) {
        this.name = name;
    }
}
