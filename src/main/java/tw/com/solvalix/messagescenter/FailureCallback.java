/*
 * Callback that receives an integer code when an operation fails.
 */
package tw.com.solvalix.messagescenter;

public abstract interface FailureCallback {
  public abstract void onFailure(int code);
}
