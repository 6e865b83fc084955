/*
 * Lists four easing names, indexed 0 to 3 from "standard" to "linear".
 */
package app.encoding;

public abstract class EasingTypes {

  public static final String[] easingNames = new String[]{"standard", "accelerate", "decelerate", "linear"};

}
