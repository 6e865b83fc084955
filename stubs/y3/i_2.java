// Stand-in for the scanner library's component registry (not served here).
package y3;

/** The registry's executors. */
public class i_2 {
}
