package com.reactnativecommunity.webview;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for react-native-webview's RNCWebView (its package cannot run on the JVM). */
public class RNCWebView extends WebView {
  public RNCWebView(Context context) {
    super(context);
  }
}
