package com.facebook.react.defaults

/** Stand-in for React Native's entry point: c() loads the new architecture, a() tells if Fabric is on. */
object DefaultNewArchitectureEntryPoint {
  private var fabricEnabled = false

  fun c() {
    fabricEnabled = true
  }

  fun a(): Boolean = fabricEnabled
}
