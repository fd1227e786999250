/*
 * Callback that receives a completed Result object.
 */
package tw.com.solvalix.messagescenter;

public abstract interface ResultCallback {
  public abstract void onResult(Result result);
}
