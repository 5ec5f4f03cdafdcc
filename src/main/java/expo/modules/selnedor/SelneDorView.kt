/*
 * Tunes a TvView to a TV input's passthrough channel and turns its TvInputCallback events into
 * onSignal events, dropping any for ids other than the current input. The reported video size is
 * stored and passed to Placement with the view size and fit mode, both when it changes and on
 * every layout. setInput resets the stored size, then resets the TvView for null or tunes it
 * otherwise. release clears the input, so later callbacks are filtered out.
 */
package expo.modules.selnedor

import android.content.Context
import android.media.tv.TvContract
import android.media.tv.TvInputManager
import android.media.tv.TvView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import layout.Placement

/**
 * Shows a TV input's passthrough picture in a TvView and reports signal
 * changes through `onSignal`.
 */
class SelneDorView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
    private val onSignal by EventDispatcher()
    private val tv = TvView(context)

    private var inputId: String? = null
    private var fit = "fit"
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        tag = "ds.live-input"
        clipChildren = true
        addView(tv)
        tv.setCallback(object : TvView.TvInputCallback() {
            override fun onConnectionFailed(id: String) = emit(id, false, "connection_failed")
            override fun onDisconnected(id: String) = emit(id, false, "disconnected")
            override fun onVideoAvailable(id: String) = emit(id, true, "video")
            override fun onVideoSizeChanged(id: String, w: Int, h: Int) {
                // Size reports for any other input are ignored, so they cannot move the current
                // picture.
                if (id != inputId) return
                videoWidth = w
                videoHeight = h
                placePicture()
            }
            override fun onVideoUnavailable(id: String, reason: Int) =
                emit(id, false, reason.unavailableName())
        })
    }

    private fun placePicture() {
        Placement.place(tv, width, height, videoWidth, videoHeight, fit)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placePicture()
    }

    private fun emit(id: String, signal: Boolean, reason: String) {
        if (id != inputId) return
        onSignal(mapOf("signal" to signal, "reason" to reason))
    }

    /**
     * Every other code maps to "no_signal", e.g. VIDEO_UNAVAILABLE_REASON_UNKNOWN.
     */
    private fun Int.unavailableName(): String = when (this) {
        TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING -> "tuning"
        TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL -> "weak_signal"
        TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING -> "buffering"
        else -> "no_signal"
    }

    fun setInput(id: String?) {
        if (id == inputId) return
        inputId = id
        // Placement works from 0x0 until onVideoSizeChanged reports the new input's size.
        videoWidth = 0
        videoHeight = 0
        // For null, the TvView is reset and no tune is attempted.
        if (id == null) return tv.reset()
        try {
            tv.tune(id, TvContract.buildChannelUriForPassthroughInput(id))
        } catch (e: RuntimeException) {
            emit(id, false, "connection_failed")
        }
    }
    fun setFit(value: String?) { fit = value ?: "fit"; placePicture() }
    /**
     * Volume is either 0 or full, applied at once.
     */
    fun setMuted(muted: Boolean) { tv.setStreamVolume(if (muted) 0f else 1f) }
    /**
     * inputId is cleared before reset, so emit drops any callbacks the reset triggers.
     */
    fun release() { inputId = null; tv.reset() }
}
