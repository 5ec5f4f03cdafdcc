package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** Stand-in for React Native's ThemedReactContext: the context views are made with. */
public class ThemedReactContext extends ReactContext {
  public ThemedReactContext(ReactApplicationContext reactContext) {
    super(reactContext);
  }
}
