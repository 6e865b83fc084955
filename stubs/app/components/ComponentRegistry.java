// Stand-in for the scanner library's component registry (not served here).
package app.components;

/** The shared component registry; nothing is registered in it here, so every lookup is null. */
public class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public Object get(Class type) {
        return null;
    }
}
