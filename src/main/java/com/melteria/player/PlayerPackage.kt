/*
 * Registers the app's native module with React Native.
 */
package com.melteria.player

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The app's own React package: the PlayerSigner module. */
class PlayerPackage : ReactPackage {
  /**
   * A new PlayerSignerModule is made for each React context passed in.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(PlayerSignerModule(reactContext))

  /**
   * The empty list means this package contributes no views.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> = emptyList()
}
