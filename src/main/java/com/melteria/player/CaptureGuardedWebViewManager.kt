/*
 * Builds each webview through the community view manager, then gives its inner RNCWebView a
 * CaptureGuardChromeClient, and does the same again after every prop update transaction. Both
 * paths go through guard, which leaves a view alone when its client already has that type, so
 * repeated updates don't create new clients.
 */
package com.melteria.player

import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebView
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewWrapper

/**
 * Replaces RNCWebViewManager so every webview uses CaptureGuardChromeClient.
 */
class CaptureGuardedWebViewManager : RNCWebViewManager() {

    private fun guard(wv: RNCWebView) {
        // Skip if already guarded.
        if (wv.webChromeClient is CaptureGuardChromeClient) return
        // Install the guarded client.
        wv.webChromeClient = CaptureGuardChromeClient(wv)
    }

    override fun createViewInstance(context: ThemedReactContext): RNCWebViewWrapper {
        val view = super.createViewInstance(context)
        guard(view.webView)
        return view
    }

    /**
     * Runs after the base class has applied a batch of prop changes, so the check sees whatever
     * client the base class left on the view.
     */
    override fun onAfterUpdateTransaction(view: RNCWebViewWrapper) {
        super.onAfterUpdateTransaction(view)
        guard(view.webView)
    }
}
