/*
 * Request codes used with activity results; SELECT_IMAGE is 0.
 */
package com.galvorio.ui;

public enum RequestCode {

  SELECT_IMAGE(0);

  private final int code;
  RequestCode(int c) { code = c; }

  public int getCode()
  {
    return code;
  }

}
