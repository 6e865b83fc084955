package w3;

/** A field descriptor still to be numbered (built into a p3.c_2). */
public final class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }
}
