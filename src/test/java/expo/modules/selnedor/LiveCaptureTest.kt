/*
 * Robolectric tests of the LiveCapture Expo module and its LiveCaptureView. They cover listing
 * external cameras with the permission and USB sound state, permission requests, and the view's
 * streaming life cycle with its signal events and picture placement. They also cover the choice of
 * frame-rate range and output size. Cameras go onto the CameraManager shadow with fixed
 * characteristics, and events are collected through the React context's listener.
 */
package expo.modules.selnedor

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES as FPS
import android.hardware.camera2.CameraCharacteristics.LENS_FACING
import android.hardware.camera2.CameraManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.TextureView
import com.facebook.react.ReactApplication
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
class LiveCaptureTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).b().apply { start() }
  private val cameras = app.getSystemService(CameraManager::class.java)

  /**
   * Every camera built here offers 1920x1080, 1280x720 and 640x480 outputs plus the given
   * frame-rate ranges.
   */
  private fun chars(facing: Int, vararg fps: Range<Int>) = ShadowCameraCharacteristics.newCameraCharacteristics().also {
    shadowOf(it).set(LENS_FACING, facing)
    shadowOf(it).set(FPS, arrayOf(*fps))
    shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
      .addOutputSize(Size(1920, 1080)).addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 480)).build())
  }

  /**
   * External by default, with ranges 15-30, 30-30 and 7-24.
   */
  private fun camera(id: String, facing: Int = CameraCharacteristics.LENS_FACING_EXTERNAL) =
    shadowOf(cameras).addCamera(id, chars(facing, Range(15, 30), Range(30, 30), Range(7, 24)))

  /**
   * A USB input device is what makes sound report true.
   */
  private fun usbInput() = shadowOf(app.getSystemService(AudioManager::class.java))
    .setInputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_DEVICE).build()))

  @Suppress("UNCHECKED_CAST")
  private fun list() = host.call("LiveCapture", "listCaptures") as Map<String, Any?>
  private fun inputs() = (list()["inputs"] as List<Map<String, Any?>>).map { Triple(it["id"], it["label"], it["state"]) }
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
  /**
   * The onSignal event as the view sends it: a signal flag and its reason.
   */
  private fun signal(on: Boolean, reason: String) = "onSignal" to mapOf("signal" to on, "reason" to reason)

  @Test
  fun listsExternalCamerasWithRefusalAndSound() {
    // Camera 1 faces back, so only 0 and 2 are listed, labelled in order as USB capture 1 and USB
    // capture 2.
    camera("0"); camera("1", CameraCharacteristics.LENS_FACING_BACK); camera("2")
    // With CAMERA denied, the cameras are still listed and available but refused is true. Sound is
    // false because there is no USB input yet.
    shadowOf(app).denyPermissions(CAMERA)
    assertEquals(listOf(true, false, true), list().let { listOf(it["available"], it["sound"], it["refused"]) })
    assertEquals(listOf(Triple("0", "USB capture 1", "standby"), Triple("2", "USB capture 2", "standby")), inputs())
    shadowOf(app).grantPermissions(CAMERA)
    usbInput()
    assertEquals(listOf(true, true, false), list().let { listOf(it["available"], it["sound"], it["refused"]) })
    // A module whose AppContext is built from null reports available false.
    val alone = LiveCaptureModule().apply { appContext = AppContext(null) }.definition()
    assertEquals(false, (alone.functions.getValue("listCaptures")(emptyList()) as Map<*, *>)["available"])
  }

  @Test
  fun permissionRequestsResolveTheResult() {
    shadowOf(app).grantPermissions(CAMERA)
    shadowOf(app).denyPermissions(RECORD_AUDIO)
    // Each request returns a Promise whose value holds status and granted.
    val ask = { f: String -> ((host.call("LiveCapture", f) as Promise).value as Map<*, *>).let { it["status"] to it["granted"] } }
    assertEquals("granted" to true, ask("requestCameraPermission"))
    assertEquals("denied" to false, ask("requestMicrophonePermission"))
  }

  @Test
  fun viewShowsTheCameraSignalsFramesAndLossesAndPlacesThePicture() {
    camera("0")
    shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
    usbInput()
    val events = mutableListOf<Any>()
    host.reactContext.setEventListener { _, name, payload -> events += name to payload }
    val view = host.createView("LiveCapture") as LiveCaptureView
    // Laying out at 1280x720 gives the view its size before the surface exists.
    view.layout(0, 0, 1280, 720)
    host.updateView(view, mapOf("inputId" to "0", "muted" to false))
    val tv = view.getChildAt(0) as TextureView
    val st = SurfaceTexture(0).also(tv::setSurfaceTexture)
    // The surface arrives at the view's size; idle then runs the queued main-looper work, such as
    // camera callbacks.
    tv.surfaceTextureListener!!.onSurfaceTextureAvailable(st, 1280, 720)
    idle()
    val sound = { getField<Thread?>(getField(view, "sound"), "captureThread") }
    // No sound capture thread exists before any frame has arrived.
    assertNull(sound())
    // Two frames produce a single signal-true video event, so repeated frames don't repeat it.
    repeat(2) { tv.surfaceTextureListener!!.onSurfaceTextureUpdated(st) }
    assertEquals(listOf(signal(true, "video")), events)
    // While streaming, the view is in streamingMap under its input id, and listCaptures reports
    // that input as connected.
    assertSame(view, LiveCaptureView.streamingMap["0"])
    assertEquals("connected", inputs()[0].third)
    // Once video has arrived the sound thread exists; join waits for it to end.
    sound()!!.run { assertEquals("live-capture-sound", name); join() }

    val box = { listOf(tv.left, tv.top, tv.width, tv.height) }
    assertEquals(listOf(0, 0, 1280, 720), box())
    view.layout(0, 0, 400, 400)
    // At 400x400 the 16:9 picture fits as 400x225, with top = (400 - 225) / 2 = 87.
    assertEquals(listOf(0, 87, 400, 225), box())
    host.updateView(view, mapOf("fit" to "fill"))
    // Fill scales by 400 / 720 to 711x400, which overflows, so left = (400 - 711) / 2 = -155.
    assertEquals(listOf(-155, 0, 711, 400), box())

    // A disconnect sends signal false with reason disconnected and empties streamingMap.
    shadowOf(cameras).triggerDisconnect()
    idle()
    assertEquals(signal(false, "disconnected"), events.last())
    assertEquals(emptyMap<String, Any>(), LiveCaptureView.streamingMap)
    // With input 9, which no camera has, the next disconnect is expected to give a
    // connection_failed signal instead.
    host.updateView(view, mapOf("inputId" to "9"))
    shadowOf(cameras).triggerDisconnect()
    idle()
    assertEquals(listOf(signal(true, "video"), signal(false, "disconnected"), signal(false, "connection_failed")), events)
  }

  @Test
  fun choosesFpsRangeAndOutputSize() {
    val c = chars(CameraCharacteristics.LENS_FACING_EXTERNAL, Range(15, 30), Range(30, 30), Range(7, 24))
    // Of 15-30, 30-30 and 7-24, the fixed 30-30 range is chosen over the wider 15-30.
    assertEquals(Range(30, 30), LiveCaptureView.chooseFpsRange(c))
    // With 15-24 and 7-20, neither reaching 30, the expected choice is 15-24.
    assertEquals(Range(15, 24), LiveCaptureView.chooseFpsRange(chars(0, Range(15, 24), Range(7, 20))))
    // A request matching an offered size returns it; 2560x1440, larger than any offered size,
    // gives the largest one, 1920x1080.
    assertEquals(Size(1280, 720), LiveCaptureView.chooseOutputSize(c, 1280, 720))
    assertEquals(Size(1920, 1080), LiveCaptureView.chooseOutputSize(c, 2560, 1440))
  }
}
