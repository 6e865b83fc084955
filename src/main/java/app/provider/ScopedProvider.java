/*
 * Memoizing Provider. The first get calls the delegate under a lock, caches the value and drops
 * the delegate; later calls return the cached value without locking.
 */
package app.provider;

import javax.inject.Provider;

// Calls the wrapped provider once and returns the cached value afterwards.
public final class ScopedProvider implements Provider {

    /**
     * Sentinel meaning the value is not computed yet, so a null returned by the delegate is cached
     * like any other value.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Object instance = UNINITIALIZED;
    public volatile Provider delegate;

    public ScopedProvider(Provider delegate) {
        this.delegate = delegate;
    }

    public static Provider wrap(Provider delegate) {
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }

    @Override
    public final Object get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                // Checked again inside the lock so that two racing threads call the delegate only
                // once.
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // The lock is reentrant, so a delegate that calls back into get on the same
                    // thread may already have stored a value. A differing value is rejected.
                    Object current = instance;
                    boolean alreadySet = current != UNINITIALIZED;
                    if (alreadySet && current != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning "
                                + "different results: " + current + " & " + result + ". This is likely due "
                                + "to a circular dependency.");
                    }
                    instance = result;
                    // Later calls never reach the delegate, because instance is no longer the
                    // sentinel.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
