/*
 * Base for tasks run as Callable<Boolean>; each instance records its creation time as a Timestamp
 * string in createdAt.
 */
package com.fenrimex.task;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable<Boolean> {

  private String createdAt;

  public BaseTask() {
    Date date = new Date();
    this.createdAt = String.valueOf(new Timestamp(date.getTime()));
  }

}
