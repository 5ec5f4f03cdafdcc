package com.reactnativecommunity.webview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

/** Stand-in for react-native-webview's RNCWebViewManager: makes web views with its chrome client. */
public class RNCWebViewManager extends ViewManager<RNCWebViewWrapper> {
  @Override
  public String getName() {
    return "RNCWebView";
  }

  @Override
  public RNCWebViewWrapper createViewInstance(ThemedReactContext context) {
    // Sets no WebSettings or download listener here, unlike the library's manager.
    RNCWebView webView = new RNCWebView(context);
    webView.setWebChromeClient(new RNCWebChromeClient(webView));
    return new RNCWebViewWrapper(context, webView);
  }
}
