/*
 * Mutable holder for three untyped values, with only the default constructor.
 */
package app.encoding;

public final class ObjectTriple {

  public Object first;

  public Object second;

  public Object third;

}
