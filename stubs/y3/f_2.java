// Stand-in for the scanner library's component registry (not served here).
package y3;

/** The shared component registry; nothing is registered in it here, so every lookup is null. */
public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 b() {
        return INSTANCE;
    }

    public Object a(Class type) {
        return null;
    }
}
