package expo.modules

import android.app.Application
import android.content.res.Configuration

/**
 * Stand-in for Expo's ApplicationLifecycleDispatcher, which hands the application's lifecycle to
 * the lifecycle listeners of the app's Expo packages; this app's Expo modules bring none.
 */
object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) = Unit

  fun onConfigurationChanged(application: Application, newConfig: Configuration) = Unit
}
