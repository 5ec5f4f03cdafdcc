package com.reactnativecommunity.webview;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/** Stand-in for react-native-webview's RNCWebChromeClient: grants what a page asks for. */
public class RNCWebChromeClient extends WebChromeClient {
  public RNCWebChromeClient(RNCWebView webView) {}

  @Override
  public void onPermissionRequest(PermissionRequest request) {
    // Grants all; react-native-webview checks permissions first.
    request.grant(request.getResources());
  }
}
