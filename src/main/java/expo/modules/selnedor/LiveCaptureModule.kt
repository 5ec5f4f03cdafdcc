package expo.modules.selnedor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Live capture view and USB capture listing (Android side).
 *
 * The connected-input list is the set of external [CameraCharacteristics.LENS_FACING_EXTERNAL]
 * cameras the framework exposes; each is labelled by its position. Internal cameras are never
 * included — the source is capture hardware only. Camera permission refusal is reported in
 * the result rather than thrown.
 */
class LiveCaptureModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("LiveCapture")

    Function("listCaptures") {
      // Without a React context the result still has the normal shape, with available false and no
      // inputs.
      val ctx = appContext.reactContext ?: return@Function queryCaptures(null)
      queryCaptures(ctx)
    }

    AsyncFunction("requestCameraPermission") { promise: Promise ->
      Permissions.askForPermissionsWithPermissionsManager(appContext.permissions, promise, Manifest.permission.CAMERA)
    }

    AsyncFunction("requestMicrophonePermission") { promise: Promise ->
      Permissions.askForPermissionsWithPermissionsManager(
        appContext.permissions,
        promise,
        Manifest.permission.RECORD_AUDIO
      )
    }

    View(LiveCaptureView::class) {
      Events("onSignal")

      Prop("inputId") { view: LiveCaptureView, id: String? ->
        view.setInput(id)
      }
      Prop("fit") { view: LiveCaptureView, fit: String? ->
        view.setFit(fit)
      }
      Prop("muted") { view: LiveCaptureView, muted: Boolean? ->
        view.setMuted(muted)
      }

      OnViewDestroys { view: LiveCaptureView -> view.release() }
    }
  }

  private fun queryCaptures(ctx: Context?): Map<String, Any?> {
    val context = ctx ?: return capturesResult(available = false, refused = false, inputs = emptyList(), sound = false)
    val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
      ?: return capturesResult(available = false, refused = false, inputs = emptyList(), sound = false)

    // Refusal is reported through "refused" while inputs are still listed; nothing is thrown.
    val cameraGranted =
      context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    // Only EXTERNAL-facing cameras are physical capture devices. If none are plugged
    // in, the live capture source lists zero inputs — an internal camera is never
    // substituted as an "external" input.
    val external = manager.cameraIdList.filter { id ->
      try {
        val characteristics = manager.getCameraCharacteristics(id)
        characteristics.get(CameraCharacteristics.LENS_FACING) ==
          CameraCharacteristics.LENS_FACING_EXTERNAL
      } catch (_: IllegalArgumentException) {
        // An id the framework rejects, such as one for a camera unplugged after the list was read,
        // is skipped rather than failing the whole listing.
        false
      }
    }

    val inputs = external.mapIndexed { index, id ->
      val state = if (LiveCaptureView.streamingMap.containsKey(id)) "connected" else "standby"
      mapOf<String, Any?>(
        "id" to id,
        "label" to "USB capture ${index + 1}",
        "state" to state,
        "hidden" to false
      )
    }

    // Only reads whether a capture audio route is currently active.
    val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    // The audio manager may be null here; "sound" is true only when a routed input comes back.
    val sound = LiveAudioRouter.findUsbInput(audio) != null

    return capturesResult(
      available = true,
      refused = cameraGranted.not(),
      inputs = inputs,
      sound = sound
    )
  }

  /**
   * Every result carries the same five keys, so callers can read them without checking.
   */
  private fun capturesResult(
    available: Boolean,
    refused: Boolean,
    inputs: List<Map<String, Any?>>,
    sound: Boolean
  ): Map<String, Any?> = mapOf(
    "kind" to "uvc_capture",
    "available" to available,
    "refused" to refused,
    "inputs" to inputs,
    "sound" to sound
  )
}
