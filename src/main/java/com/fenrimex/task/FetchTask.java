/*
 * Background task that asks an HttpClient for the response body under key and passes either the
 * JSON text or a FenrimexException to the ResponseCallback. Call setKey and setListener before
 * submitting; without a listener the result is dropped.
 */
package com.fenrimex.task;

import android.os.Process;

import com.fenrimex.error.FenrimexException;
import com.fenrimex.network.HttpClient;
import com.fenrimex.network.ResponseCallback;

public class FetchTask extends BaseTask {
  private HttpClient dataSource;
  private ResponseCallback listener;

  private String key;

  public FetchTask(HttpClient httpSource) {
    this.dataSource = httpSource;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setListener(ResponseCallback c) {
    this.listener = c;
  }

  /**
   * Only FenrimexException is caught; any other exception ends the call and surfaces through the
   * Future.
   */
  @Override
  public Boolean call() {

    try {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

      String json = dataSource.requestBody(key);
      if (listener != null) {
        listener.onSuccess(json);
      }

    } catch (FenrimexException e) {
      e.printStackTrace();

      if (listener != null) {
        listener.onError(e);
      }
    }

    // Returns true even after a reported FenrimexException, so the Future's value carries no
    // outcome.
    return true;
  }

}
