/*
 * Lets JavaScript list the device's HDMI passthrough TV inputs and show a native view driven by
 * props. The synchronous listInputs call reads the TV input service and returns a map with
 * availability and refusal flags plus one entry per input. The view's props go straight to setters
 * on SelneDorView, and release runs when the view is destroyed.
 */
package selnedor.module

import android.content.Context
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.selnedor.SelneDorView

class SelneDorModule : Module() {
  private fun collectInputs(context: Context): Map<String, Any?> {
    // The safe cast gives null when the service is absent, which is reported as unavailable rather
    // than refused.
    val manager = context.getSystemService(Context.TV_INPUT_SERVICE) as? TvInputManager
    if (manager == null) {
      return buildResult(available = false, refused = false, inputs = emptyList())
    }

    // A SecurityException while reading the inputs means the TV input service refused access.
    return try {
      // Only passthrough inputs of HDMI type are kept, each turned into a map with its id, label,
      // state name and hidden flag.
      val inputs =
          manager.tvInputList
              .filter { it.type == TvInputInfo.TYPE_HDMI && it.isPassthroughInput }
              .map { info ->
                mapOf(
                    "id" to info.id,
                    "label" to info.loadLabel(context).toString(),
                    "state" to stateName(manager.getInputState(info.id)),
                    "hidden" to info.isHidden(context),
                )
              }
      buildResult(available = true, refused = false, inputs = inputs)
    } catch (e: SecurityException) {
      // The manager exists here, so available stays true while refused is set.
      buildResult(available = true, refused = true, inputs = emptyList())
    }
  }

  /**
   * Every path returns these three keys, so callers can read the same shape whatever happened.
   */
  private fun buildResult(
      available: Boolean,
      refused: Boolean,
      inputs: List<Map<String, Any?>>,
  ): Map<String, Any?> =
      mapOf(
          "available" to available,
          "refused" to refused,
          "inputs" to inputs,
      )

  /**
   * Any state other than the two connected ones, unknown codes included, becomes "disconnected".
   */
  private fun stateName(state: Int): String =
      when (state) {
        TvInputManager.INPUT_STATE_CONNECTED -> "connected"
        TvInputManager.INPUT_STATE_CONNECTED_STANDBY -> "standby"
        else -> "disconnected"
      }

  override fun definition() = ModuleDefinition {
    Name("SelneDor")

    // Synchronous function; reports the inputs as unavailable when there is no React context.
    Function("listInputs") {
      appContext.reactContext?.let { collectInputs(it) }
          ?: buildResult(available = false, refused = false, inputs = emptyList())
    }

    View(SelneDorView::class) {
      Events("onSignal")

      Prop("inputId") { view: SelneDorView, inputId: String? -> view.setInput(inputId) }
      Prop("muted") { view: SelneDorView, muted: Boolean -> view.setMuted(muted) }
      Prop("fit") { view: SelneDorView, fit: String? -> view.setFit(fit) }

      // Frees the view's resources when React Native destroys it.
      OnViewDestroys { view: SelneDorView -> view.release() }
    }
  }
}
