package expo.modules.kotlin

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module

/**
 * Stand-in for Expo's bridge to JavaScript: makes each Expo module with one AppContext, evaluates
 * its definition and runs its functions by name.
 */
class ExpoModulesProxy(reactContext: ReactApplicationContext, modules: List<Class<out Module>>) : NativeModule {
  val appContext = AppContext(reactContext)
  val definitions = modules
      .map { it.getDeclaredConstructor().newInstance().also { m -> m.appContext = appContext }.definition() }
      .associateBy { it.name }

  override fun getName() = NAME

  fun call(module: String, function: String, args: List<Any?>): Any? =
      definitions.getValue(module).functions.getValue(function)(args)

  override fun invalidate() = definitions.values.forEach { it.onDestroy?.invoke() }

  companion object {
    const val NAME = "NativeUnimoduleProxy"
  }
}
