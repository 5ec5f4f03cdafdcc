package com.facebook.soloader;

import android.content.Context;

/** Stand-in for SoLoader: React Native's native libraries cannot load on the JVM, so nothing loads. */
public final class SoLoader {
  private SoLoader() {}

  public static void init(Context context, Object soMapping) {}
}
