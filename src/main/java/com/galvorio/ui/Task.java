/*
 * A unit of work carrying an optional payload that subclasses read when execute runs.
 */
package com.galvorio.ui;

public abstract class Task {

  public Object payload;

  public Task() {

    payload = null;

  }

  public void setPayload(Object value) {

    payload = value;

  }

  public abstract void execute();

}
