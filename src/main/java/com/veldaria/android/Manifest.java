package com.veldaria.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.veldaria.android.permission.C2D_MESSAGE";
  }
}
