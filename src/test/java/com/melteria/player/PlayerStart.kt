/*
 * Runs the app start end to end and prints the results instead of asserting them. It installs a
 * TvInputDevice with three inputs before launch, then calls PlayerSigner, AppFacts, LiveCapture,
 * SelneDor and ScreenCapture through the host, and destroys the host last.
 */
package com.melteria.player

import android.media.tv.TvInputManager
import com.facebook.react.ReactApplication
import expo.modules.kotlin.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tvinput.TvInputDevice

/**
 * The start: Robolectric launches the app from the manifest's launcher intent, then this does what
 * the app's JavaScript does at start and prints what it gets.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // Three inputs with different flags and connection states are installed before launch, so the
    // modules see them from the start.
    TvInputDevice(listOf(
        TvInputDevice.Input("hdmi1", true, "HDMI 1", TvInputManager.INPUT_STATE_CONNECTED),
        TvInputDevice.Input("hdmi2", true, "HDMI 2", TvInputManager.INPUT_STATE_DISCONNECTED),
        TvInputDevice.Input("tuner", false, "Tuner", TvInputManager.INPUT_STATE_CONNECTED),
    )).install(app)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The class is taken from the intent; asSubclass throws ClassCastException if the launcher
    // entry is not a MainActivity.
    val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(MainActivity::class.java), intent).setup().get()
    println("launched ${activity.javaClass.simpleName}, component ${activity.reactActivityDelegate.mainComponentName}")

    val host = (app as ReactApplication).b()
    println("PlayerSigner: ${host.constants("PlayerSigner")}")
    println("AppFacts.facts: ${host.call("AppFacts", "facts")}")
    println("AppFacts.memory: ${host.call("AppFacts", "memory")}")
    println("LiveCapture.listCaptures: ${host.call("LiveCapture", "listCaptures")}")
    println("SelneDor.listInputs: ${host.call("SelneDor", "listInputs")}")
    // captureAsync returns a Promise that must be awaited before it is read; value ?: code prints
    // the code when no value is set.
    val capture = host.call("ScreenCapture", "captureAsync", 640, 80) as Promise
    capture.await()
    println("ScreenCapture.captureAsync: ${capture.value ?: capture.code}")
    host.destroy()
  }
}
