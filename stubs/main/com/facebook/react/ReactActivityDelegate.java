package com.facebook.react;

/** Stand-in for React Native's ReactActivityDelegate: names the component its activity shows. */
public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public ReactActivity getActivity() {
    return activity;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }
}
