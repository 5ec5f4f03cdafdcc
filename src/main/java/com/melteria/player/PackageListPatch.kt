/*
 * Edits the autolinked package list in place; the guard takes effect through the view managers
 * that the replaced package hands out.
 */
package com.melteria.player

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.reactnativecommunity.webview.RNCWebViewPackage

/** Swaps react-native-webview's package in the autolinked list for one whose web views guard capture. */
object PackageListPatch {
  fun patch(packages: MutableList<ReactPackage>) {
    val i = packages.indexOfFirst { it is RNCWebViewPackage }
    // Without the webview package there is nothing to swap, and the list is left as it is.
    if (i < 0) return
    // Only the first RNCWebViewPackage is replaced, and at the same index. The subclass keeps its
    // inherited behaviour and overrides only createViewManagers.
    packages[i] = object : RNCWebViewPackage() {
      override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
          listOf(CaptureGuardedWebViewManager())
    }
  }
}
