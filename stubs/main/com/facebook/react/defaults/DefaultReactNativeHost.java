package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.ReactNativeHost;

/** Stand-in for React Native's DefaultReactNativeHost. */
public abstract class DefaultReactNativeHost extends ReactNativeHost {
  /**
   * Skips React Native's new-architecture setup.
   */
  protected DefaultReactNativeHost(Application application) {
    super(application);
  }
}
