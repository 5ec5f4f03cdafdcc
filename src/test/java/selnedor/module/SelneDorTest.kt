/*
 * Robolectric tests of the SelneDor module through the app's React host, with a TvInputDevice
 * installed on the application that supplies inputs and records the tuned channel and the volume.
 * One test checks listInputs with no device, with a mix of inputs and with a refusing device. The
 * other drives the SelneDor view's props and its TvView's callback, checking the picture's bounds
 * and the onSignal events.
 */
package selnedor.module

import android.media.tv.TvContract
import android.media.tv.TvInputManager.*
import android.media.tv.TvView
import android.os.Looper
import android.view.View.MeasureSpec
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import tvinput.TvInputDevice
import tvinput.TvInputDevice.Input

@RunWith(RobolectricTestRunner::class)
class SelneDorTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).b().apply { start() }

  private fun list() = host.call("SelneDor", "listInputs")
  private fun result(available: Boolean, refused: Boolean, vararg inputs: Map<String, Any>) =
      mapOf("available" to available, "refused" to refused, "inputs" to inputs.toList())
  private fun input(id: String, state: String, hidden: Boolean = false) =
      mapOf("id" to id, "label" to "L$id", "state" to state, "hidden" to hidden)
  private fun device(vararg inputs: Input) = TvInputDevice(inputs.toList()).apply { install(app) }

  @Test
  fun listInputsKeepsHdmiInputsAndReportsRefusalAndNoService() {
    assertEquals(result(false, false), list())
    val device = device(
        Input("a", true, "La", INPUT_STATE_CONNECTED),
        Input("b", true, "Lb", INPUT_STATE_CONNECTED_STANDBY, hidden = true),
        Input("t", false, "Lt", INPUT_STATE_CONNECTED),
        Input("c", true, "Lc", INPUT_STATE_DISCONNECTED))
    // The input made with false ("t") is dropped; the states map to connected, standby and
    // disconnected, and hidden passes through.
    assertEquals(result(true, false, input("a", "connected"), input("b", "standby", true), input("c", "disconnected")), list())
    device.refused = true
    // A refusing device leaves available true but lists nothing.
    assertEquals(result(true, true), list())
  }

  @Test
  fun viewTunesSignalsPlacesPictureAndMutes() {
    val device = device(Input("h1", true, "H1", INPUT_STATE_CONNECTED))
    val events = mutableListOf<String>()
    host.reactContext.setEventListener { _, name, p -> events += "$name ${p["signal"]} ${p["reason"]}" }
    val view = host.createView("SelneDor") as ViewGroup
    host.updateView(view, mapOf("inputId" to "h1", "muted" to true, "fit" to "fit"))
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(TvContract.buildChannelUriForPassthroughInput("h1"), device.tuned)
    assertEquals(0f, device.volume)
    host.updateView(view, mapOf("muted" to false))
    assertEquals(1f, device.volume)

    val tv = view.getChildAt(0) as TvView
    // Read by reflection so the test can play the input service's callbacks by hand.
    val cb = ReflectionHelpers.getField<TvView.TvInputCallback>(tv, "mCallback")
    val spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY)
    view.measure(spec, spec)
    view.layout(0, 0, 400, 400)
    assertEquals(listOf(0, 0, 400, 400), listOf(tv.left, tv.top, tv.width, tv.height))
    cb.onVideoSizeChanged("h1", 1920, 1080)
    cb.onVideoSizeChanged("h2", 100, 100)
    // fit gives 400 wide and 400 × 1080 / 1920 = 225 high, with top (400 − 225) / 2 = 87.5, kept
    // as 87; the h2 size above was ignored.
    assertEquals(listOf(0, 87, 400, 225), listOf(tv.left, tv.top, tv.width, tv.height))
    host.updateView(view, mapOf("fit" to "fill"))
    // fill gives 400 high and 400 × 1920 / 1080 ≈ 711 wide, with left (400 − 711) / 2 = −155.5,
    // kept as −155.
    assertEquals(listOf(-155, 0, 711, 400), listOf(tv.left, tv.top, tv.width, tv.height))

    cb.onVideoAvailable("h1")
    for (r in listOf(VIDEO_UNAVAILABLE_REASON_TUNING, VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL,
        VIDEO_UNAVAILABLE_REASON_BUFFERING, VIDEO_UNAVAILABLE_REASON_UNKNOWN)) cb.onVideoUnavailable("h1", r)
    cb.onDisconnected("h1")
    cb.onConnectionFailed("h1")
    cb.onVideoAvailable("h2")
    host.dropView(view)
    // Neither this call nor the h2 call above adds an event: this one comes after the drop, and
    // the other is for an input that was not tuned.
    cb.onVideoAvailable("h1")
    assertNull(tv.inputSession)
    // unknown reads as no_signal.
    assertEquals(listOf("true video", "false tuning", "false weak_signal", "false buffering", "false no_signal",
        "false disconnected", "false connection_failed").map { "onSignal $it" }, events)
  }
}
