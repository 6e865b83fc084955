package app.encoding;

public abstract class SettingsHolder
{
    /**
     * Built once in the static initializer and shared by every caller of this holder.
     */
    public static final h3.e_2 settings;
    
    static {
        settings = new h3.e_2(12);
    }
}
