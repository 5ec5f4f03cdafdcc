package com.facebook.react.uimanager;

import android.view.View;
import java.util.Map;

/** Stand-in for React Native's ViewManager: makes a named view, updates its props, drops it. */
public abstract class ViewManager<T extends View> {
  public abstract String getName();

  public abstract T createViewInstance(ThemedReactContext context);

  /**
   * Ignores props; React Native's applies them first.
   */
  public void updateProperties(T view, Map<String, Object> props) {
    onAfterUpdateTransaction(view);
  }

  protected void onAfterUpdateTransaction(T view) {}

  public void onDropViewInstance(T view) {}
}
