package com.facebook.react.bridge;

import java.util.Map;

/** Stand-in for React Native's ReactContextBaseJavaModule: a native module with constants. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactApplicationContext = reactContext;
  }

  /**
   * A null context comes back null here; React Native's getter throws.
   */
  public final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }

  public Map<String, Object> getConstants() {
    return null;
  }
}
