/*
 * Hosts the React Native root component "main" through Expo's delegate wrapper, registers the
 * splash screen before the activity is created, and keeps the display awake while the activity is
 * shown.
 */
package com.melteria.player

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun c() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // On API 30 and lower, the task is moved back instead; moveTaskToBack(false) works only when
      // this activity is the task's root, and when it returns false the base behaviour runs.
      if (!moveTaskToBack(false)) {
        super.c()
      }
    } else {
      super.c()
    }
  }

  override fun getMainComponentName(): String = "main"

  override fun l0(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.a()) {
          },
      )

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    // Pass null so no saved state is restored.
    super.onCreate(null)
    // Keep the screen on while the activity is shown.
    window.decorView.keepScreenOn = true
  }
}
