package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/** Stand-in for React Native's DefaultReactActivityDelegate, told whether Fabric is on. */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  /**
   * Ignores fabricEnabled, which React Native's delegate keeps.
   */
  public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
