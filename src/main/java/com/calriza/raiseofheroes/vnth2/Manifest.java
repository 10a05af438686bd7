/*
 * Exposes one permission name, scoped under the app's package, as a compile-time string constant.
 */
package com.calriza.raiseofheroes.vnth2;

public final class Manifest { 
  public static final class permission { 
    public final static String JPUSH_MESSAGE = "com.calriza.raiseofheroes.vnth2.permission.JPUSH_MESSAGE";
  }
}
