/*
 * Exposes the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.fenvirel.nmtaxi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.fenvirel.nmtaxi.permission.C2D_MESSAGE";
  }
}
