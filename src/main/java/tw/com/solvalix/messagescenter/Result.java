/*
 * Mutable holder for an operation's outcome, filled through setters and read through getters: a
 * success flag, a code, a message, an extras Bundle and a Double value. It is the type handed to
 * ResultCallback.onResult.
 */
package tw.com.solvalix.messagescenter;

import android.os.Bundle;

public class Result {
  private Bundle extras;
  private int code;
  private String message;
  private boolean success;
  /**
   * Until a setter runs, code is 0, success is false and the object fields are null.
   */
  private Double value;

  public Bundle getExtras() {
    return this.extras;
  }

  public int getCode() {
    return this.code;
  }

  public String getMessage() {
    return this.message;
  }

  public boolean isSuccess() {
    return this.success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public void setValue(Double value) {
    this.value = value;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
