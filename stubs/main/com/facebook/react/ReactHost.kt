package com.facebook.react

import android.content.Context
import android.view.View
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.ExpoModulesProxy

/**
 * Stand-in for React Native's host and the JavaScript side it runs (neither runs on the JVM).
 * start() makes one React context and, from the app's packages, its native modules and view
 * managers; the other members are what the app's JavaScript would call.
 */
class ReactHost(context: Context, private val nativeHost: ReactNativeHost) {
  val reactContext = ReactApplicationContext(context)
  val nativeModules = linkedMapOf<String, NativeModule>()
  val viewManagers = linkedMapOf<String, ViewManager<View>>()
  private val views = HashMap<View, ViewManager<View>>()
  private var started = false

  /**
   * Synchronous and run once here; React Native's start() returns a task and loads the JavaScript
   * bundle asynchronously.
   */
  fun start() {
    if (started) return
    started = true
    for (pkg in nativeHost.packages) {
      pkg.createNativeModules(reactContext).forEach { nativeModules[it.name] = it }
      @Suppress("UNCHECKED_CAST")
      pkg.createViewManagers(reactContext).forEach { viewManagers[it.name] = it as ViewManager<View> }
    }
  }

  /** A native module's constants, by the module's name. */
  fun constants(module: String): Map<String, Any?> =
      (nativeModules.getValue(module) as ReactContextBaseJavaModule).constants

  /** An Expo module's function: a sync one gives its value, an async one its [expo.modules.kotlin.Promise]. */
  fun call(module: String, function: String, vararg args: Any?): Any? =
      (nativeModules.getValue(ExpoModulesProxy.NAME) as ExpoModulesProxy).call(module, function, args.toList())

  fun createView(name: String): View {
    val manager = viewManagers.getValue(name)
    return manager.createViewInstance(ThemedReactContext(reactContext)).also { views[it] = manager }
  }

  fun updateView(view: View, props: Map<String, Any?>) = views.getValue(view).updateProperties(view, props)

  fun dropView(view: View) {
    views.remove(view)?.onDropViewInstance(view)
  }

  fun destroy() {
    views.keys.toList().forEach(::dropView)
    nativeModules.values.forEach { it.invalidate() }
  }
}
