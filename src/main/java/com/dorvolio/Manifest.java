/*
 * Holds the string name of the app's custom push-receive permission.
 */
package com.dorvolio;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.dorvolio.permission.MIPUSH_RECEIVE";
  }
}
