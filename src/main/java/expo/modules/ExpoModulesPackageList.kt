/*
 * Names the Expo module classes to load.
 */
package expo.modules

import app.lanmenex.AppFactsModule
import expo.modules.kotlin.modules.Module
import expo.modules.selnedor.LiveCaptureModule
import screencapture.ScreenCaptureModule
import selnedor.module.SelneDorModule

/** The Expo modules that Expo's autolinking links into this app. */
class ExpoModulesPackageList {
  /**
   * The list holds classes rather than instances, so whatever reads it creates the modules. The
   * order here is the order they are listed.
   */
  fun getModulesList(): List<Class<out Module>> = listOf(
      AppFactsModule::class.java,
      LiveCaptureModule::class.java,
      SelneDorModule::class.java,
      ScreenCaptureModule::class.java,
  )
}
