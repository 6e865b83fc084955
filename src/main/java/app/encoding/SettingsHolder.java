/*
 * Holds one static SharedSettings, built with 12 when the class first loads.
 */
package app.encoding;

public abstract class SettingsHolder
{
    public static final SharedSettings settings;
    
    static {
        settings = new SharedSettings(12);
    }
}
