package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import java.util.Map;

/**
 * Stand-in for React Native's ReactContext: knows the resumed activity and hands view events to
 * the JavaScript side's listener.
 */
public class ReactContext extends ContextWrapper {
  /** The JavaScript side's receiver of view events. */
  public interface EventListener {
    void onEvent(View view, String name, Map<String, Object> payload);
  }

  private Activity currentActivity;
  private EventListener eventListener;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Only records the activity; React Native's context also notifies its lifecycle event listeners.
   */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostPause(Activity activity) {
    if (currentActivity == activity) currentActivity = null;
  }

  public void setEventListener(EventListener listener) {
    eventListener = listener;
  }

  public void emitEvent(View view, String name, Map<String, Object> payload) {
    if (eventListener != null) eventListener.onEvent(view, name, payload);
  }
}
