/*
 * Sets up the app-wide React Native host, which is an Expo-wrapped DefaultReactNativeHost built
 * once per application that supplies the package list and JS entry, and the ReactHost is created
 * from it. onCreate initializes SoLoader with the merged library mapping and then calls the
 * new-architecture entry point and Expo's dispatcher in that order; configuration changes go to
 * the dispatcher too.
 */
package com.melteria.player

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  private val reactNativeHost: ReactNativeHost =
      ReactNativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            private val newArchEnabled = true
            private val hermesEnabled = true

            override fun f(): Boolean = false

            // Starts from the autolinked package list, lets PackageListPatch change it in place,
            // then appends PlayerPackage so the app's own modules are registered after the others.
            override fun getPackages(): List<ReactPackage> =
                PackageList(this).a().apply {
                  PackageListPatch.patch(this)
                  add(PlayerPackage())
                }

            override fun getJSMainModuleName(): String = ".expo/.virtual-metro-entry"

            override fun j(): Boolean = newArchEnabled
          },
      )

  override fun a(): ReactNativeHost = reactNativeHost

  override fun b(): ReactHost = ReactNativeHostWrapper.createReactHost(applicationContext, a())

  override fun onCreate() {
    super.onCreate()
    // SoLoader has to be ready before React Native's native code loads, so it runs right after
    // super.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    DefaultNewArchitectureEntryPoint.c()
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
