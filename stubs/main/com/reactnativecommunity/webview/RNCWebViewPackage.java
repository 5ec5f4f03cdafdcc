package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collections;
import java.util.List;

/** Stand-in for react-native-webview's package: its web view manager. */
public class RNCWebViewPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Empty; react-native-webview's package also brings its native module.
    return Collections.emptyList();
  }

  @Override
  public List<? extends ViewManager<?>> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.singletonList(new RNCWebViewManager());
  }
}
