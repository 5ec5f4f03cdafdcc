package expo.modules

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.ExpoModulesProxy
import expo.modules.kotlin.views.ExpoViewManager
import expo.modules.kotlin.views.ViewDefinitionBuilder

/** Stand-in for Expo's React package: the app's Expo modules (ExpoModulesPackageList) and their views. */
class ExpoModulesPackage : ReactPackage {
  private var proxy: ExpoModulesProxy? = null

  private fun proxy(reactContext: ReactApplicationContext) =
      proxy ?: ExpoModulesProxy(reactContext, ExpoModulesPackageList().getModulesList()).also { proxy = it }

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(proxy(reactContext))

  @Suppress("UNCHECKED_CAST")
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> {
    val proxy = proxy(reactContext)
    return proxy.definitions.values.mapNotNull { d ->
      d.view?.let { ExpoViewManager(d.name, proxy.appContext, it as ViewDefinitionBuilder<View>) }
    }
  }
}
