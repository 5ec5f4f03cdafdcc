package com.facebook.react;

import android.app.Application;
import java.util.List;

/**
 * Stand-in for React Native's ReactNativeHost: the app's packages and settings; f() is whether
 * developer support is on, j() whether the new architecture is.
 */
public abstract class ReactNativeHost {
  private final Application application;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  public abstract List<ReactPackage> getPackages();

  public abstract boolean f();

  public String getJSMainModuleName() {
    return "index";
  }

  public boolean j() {
    return false;
  }
}
