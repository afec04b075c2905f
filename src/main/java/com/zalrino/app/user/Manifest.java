/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.zalrino.app.user;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.zalrino.app.user.permission.C2D_MESSAGE";
  }
}
