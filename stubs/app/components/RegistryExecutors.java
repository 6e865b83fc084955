// Stand-in for the scanner library's component registry (not served here).
package app.components;

/** The registry's executors. */
public class RegistryExecutors {
}
