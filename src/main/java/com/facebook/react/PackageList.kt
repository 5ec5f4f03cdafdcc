/*
 * Builds the package list that the React host is started with.
 */
package com.facebook.react

import com.reactnativecommunity.webview.RNCWebViewPackage
import expo.modules.ExpoModulesPackage

/** The packages that React Native's autolinking links into this app. */
class PackageList(private val reactNativeHost: ReactNativeHost) {
  /**
   * A new mutable list is built on every call, so entries can be replaced in place without
   * affecting later calls.
   */
  fun a(): ArrayList<ReactPackage> = arrayListOf(RNCWebViewPackage(), ExpoModulesPackage())
}
