package app.encoding;

import java.util.HashMap;

import p3.d_2;
import q3.a_2;

/**
 * Maps each class to its encoder; registering again for a class replaces the earlier encoder.
 */
public final class EncoderRegistry implements a_2 {
  public final HashMap encoders = new HashMap<>();
  public final HashMap cache = new HashMap<>();
  public final DefaultEncoder defaultEncoder = DefaultEncoder.INSTANCE;

  @Override
  public final a_2 a(Class cls, d_2 encoder) {
    this.encoders.put(cls, encoder);
    // Dropping the cached entry keeps a later lookup from returning the replaced encoder.
    this.cache.remove(cls);
    // Returns this so registrations can be chained.
    return this;
  }
}
