package app.encoding;

import j.g_2;

/**
 * Subclasses handle a result in onResult and a failure in onError.
 */
public abstract class TaskCallback {

  public abstract void onResult(g_2 result);

  public abstract void onError(Throwable error);

}
