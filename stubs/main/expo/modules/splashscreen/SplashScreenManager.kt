package expo.modules.splashscreen

import android.app.Activity

/** Stand-in for expo-splash-screen, whose splash view is drawn by React Native's JavaScript side. */
object SplashScreenManager {
  fun registerOnActivity(activity: Activity) = Unit
}
