/*
 * Launches the app as the launcher does, then checks MainActivity and the React host. It covers
 * the screen kept on, the component name, the native modules, Expo modules and view managers, and
 * that the webview's manager is the capture-guarded one. A second test checks back-press behaviour
 * on each side of API 30.
 */
package com.melteria.player

import android.app.Application
import android.os.Build
import com.facebook.react.ReactApplication
import expo.modules.kotlin.ExpoModulesProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val app: Application = RuntimeEnvironment.getApplication()

  private fun launch(): MainActivity {
    // The intent comes from the manifest's launcher entry, so this also checks that MainActivity
    // is that entry.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(MainActivity::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
  }

  @Test
  fun launcherStartsMainActivityWithTheHostsModules() {
    val activity = launch()
    assertTrue(app is MainApplication)
    // The window's decor view must keep the screen on from launch.
    assertTrue(activity.window.decorView.keepScreenOn)
    assertEquals("main", activity.reactActivityDelegate.mainComponentName)

    val host = (app as ReactApplication).b()
    assertTrue(host === activity.reactHost)
    // Only PlayerSigner and the Expo proxy are native modules; the four Expo modules appear under
    // the proxy's definitions.
    assertEquals(setOf("PlayerSigner", ExpoModulesProxy.NAME), host.nativeModules.keys)
    val expo = host.nativeModules[ExpoModulesProxy.NAME] as ExpoModulesProxy
    assertEquals(setOf("AppFacts", "LiveCapture", "SelneDor", "ScreenCapture"), expo.definitions.keys)
    assertTrue(host.viewManagers["RNCWebView"] is CaptureGuardedWebViewManager)
    // Of the Expo modules, only LiveCapture and SelneDor add views; RNCWebView comes from the
    // patched webview package.
    assertEquals(setOf("RNCWebView", "LiveCapture", "SelneDor"), host.viewManagers.keys)
  }

  @Test
  fun backPressMovesTheTaskBackUpToApi30AndFinishesAfter() {
    val latest = launch()
    // With SDK_INT left as it is, back press is expected to finish the activity.
    latest.onBackPressed()
    assertTrue(latest.isFinishing)

    // With SDK_INT set to R (API 30), the next launch takes the older path, where back press
    // leaves the activity running.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val old = launch()
    old.onBackPressed()
    assertFalse(old.isFinishing)
  }
}
