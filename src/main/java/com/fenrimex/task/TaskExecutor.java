/*
 * Runs BaseTask instances on a fixed pool of two threads; restart interrupts running tasks, drops
 * queued ones and creates a fresh pool for later submissions.
 */
package com.fenrimex.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor {

  private ExecutorService executor;

  public TaskExecutor() {
    createPool();
  }

  private void createPool() {
    this.executor = Executors.newFixedThreadPool(2);
  }

  public Future<Boolean> submit(BaseTask task) {
    return executor.submit(task);
  }

  public void restart() {

    executor.shutdownNow();
    createPool();
  }
}
