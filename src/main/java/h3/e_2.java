package h3;

/** Settings object built once by SettingsHolder; holds the value it was built with. */
public final class e_2 {
    public final int value;

    public e_2(int value) {
        this.value = value;
    }
}
