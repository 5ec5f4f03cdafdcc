package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's ReactActivity (React Native cannot run on the JVM): an Activity that
 * makes its delegate through l0(), starts the app's React host and ends a back press in c().
 */
public abstract class ReactActivity extends Activity {
  private ReactActivityDelegate delegate;

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate l0() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  public ReactHost getReactHost() {
    return ((ReactApplication) getApplication()).b();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = l0();
    getReactHost().start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactHost().getReactContext().onHostResume(this);
  }

  @Override
  protected void onPause() {
    getReactHost().getReactContext().onHostPause(this);
    super.onPause();
  }

  /**
   * Finishes at once here; React Native's ReactActivity first offers the press to the JavaScript
   * side's back handler.
   */
  @Override
  public void onBackPressed() {
    c();
  }

  /** The default back press: the activity finishes. */
  public void c() {
    finish();
  }
}
