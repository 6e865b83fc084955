/*
 * Abstract callback that receives either a TaskResult on success or a Throwable on error.
 */
package app.encoding;

public abstract class TaskCallback {

  public abstract void onResult(TaskResult result);

  public abstract void onError(Throwable error);

}
