/*
 * Maps classes to ObjectEncoder instances and keeps a separate cache map and a default encoder.
 */
package app.encoding;

import java.util.HashMap;

public final class EncoderRegistry implements EncoderConfig {
  public final HashMap encoders = new HashMap<>();
  public final HashMap cache = new HashMap<>();
  public final DefaultEncoder defaultEncoder = DefaultEncoder.INSTANCE;

  @Override
  public final EncoderConfig registerEncoder(Class cls, ObjectEncoder encoder) {
    this.encoders.put(cls, encoder);
    // Re-registering a class replaces its encoder and drops any cache entry for it. Returning this
    // allows calls to be chained.
    this.cache.remove(cls);
    return this;
  }
}
