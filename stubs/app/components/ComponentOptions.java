// Stand-in for the scanner library's component registry (not served here).
package app.components;

/** Options of a named component. */
public class ComponentOptions {
    public final String name;
    public final boolean enabled;

    public ComponentOptions(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
