package app.encoding;

/** Settings object built once by SettingsHolder; holds the value it was built with. */
public final class SharedSettings {
    public final int value;

    public SharedSettings(int value) {
        this.value = value;
    }
}
