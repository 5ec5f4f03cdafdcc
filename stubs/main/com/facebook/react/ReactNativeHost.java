package com.facebook.react;

import android.app.Application;
import java.util.List;

/**
 * Stand-in for React Native's ReactNativeHost: the app's packages and settings; f() is whether
 * developer support is on, j() whether the new architecture is.
 */
public abstract class ReactNativeHost {
  /**
   * Ignores the application; React Native's host keeps it.
   */
  protected ReactNativeHost(Application application) {}

  public abstract List<ReactPackage> getPackages();

  public abstract boolean f();

  public abstract String getJSMainModuleName();

  public abstract boolean j();
}
