package com.facebook.react;

/** Stand-in for React Native's ReactActivityDelegate: names the component its activity shows. */
public class ReactActivityDelegate {
  private final String mainComponentName;

  /**
   * activity is ignored here; React Native's delegate keeps it to load the app's root view.
   */
  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }
}
