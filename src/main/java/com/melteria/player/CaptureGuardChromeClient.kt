/*
 * Screens a page's permission requests before the usual react-native-webview handling.
 */
package com.melteria.player

import android.webkit.PermissionRequest
import com.reactnativecommunity.webview.RNCWebChromeClient
import com.reactnativecommunity.webview.RNCWebView

/** Denies a web page's camera and microphone capture; every other request goes to RNCWebChromeClient. */
class CaptureGuardChromeClient(webView: RNCWebView) : RNCWebChromeClient(webView) {
  override fun onPermissionRequest(request: PermissionRequest) {
    // One capture resource is enough to deny the whole request, so a page asking for camera and
    // protected media together gets neither.
    if (request.resources.any { it == PermissionRequest.RESOURCE_VIDEO_CAPTURE || it == PermissionRequest.RESOURCE_AUDIO_CAPTURE }) {
      request.deny()
    } else {
      super.onPermissionRequest(request)
    }
  }
}
