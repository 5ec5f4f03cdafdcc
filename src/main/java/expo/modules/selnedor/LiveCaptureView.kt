/*
 * Drives a camera2 device into a TextureView. setInput closes any previous device and calls open,
 * which needs the texture's SurfaceTexture, picks an output size and fps range, and opens the
 * camera through CameraOpenCallback on the main looper. That callback calls startSession, which
 * sizes the buffer, builds a capture session and starts a repeating preview request. The first
 * frame drawn after a session exists registers the view in the shared streaming map, starts sound
 * if unmuted and emits a positive signal, and close undoes all of this. Failures go through lost,
 * and emit drops events for any input that is no longer current.
 */
package expo.modules.selnedor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.TextureView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import layout.Placement
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows a camera2 capture device's picture in a TextureView and reports
 * signal changes through `onSignal`.
 */
class LiveCaptureView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
    companion object {
        /** input id -> the view currently showing frames from it. */
        private val STREAMING = ConcurrentHashMap<String, LiveCaptureView>()

        val streamingMap: MutableMap<String, LiveCaptureView> get() = STREAMING

        /** A range topping out at 30fps with the highest floor; otherwise the
         *  fastest range below 30fps. */
        fun chooseFpsRange(chars: CameraCharacteristics): Range<Int>? {
            val ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES) ?: return null
            // Example: ranges [15,30], [30,30] and [7,24] give [30,30], the highest floor among
            // those ending at 30. With only [15,24] and [7,15], the result is [15,24]. If every
            // range ends above 30, the result is null.
            return ranges.filter { it.upper == 30 }.maxByOrNull { it.lower }
                ?: ranges.filter { it.upper < 30 }.maxByOrNull { it.upper }
        }

        /** The smallest output size (up to 1920x1080) that covers the view;
            the largest one within that bound when none does. */
        fun chooseOutputSize(chars: CameraCharacteristics, width: Int, height: Int): Size? {
            val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return null
            // Example: for a 1000x600 view with 1920x1080, 1280x720 and 640x480, the sizes that
            // cover it are 1920x1080 and 1280x720, and the smaller area, 1280x720, wins. For a
            // 2000x1200 view none covers it, so 1920x1080 is returned. Before layout, width and
            // height are 0, so every candidate covers and the smallest is picked.
            val candidates = map.getOutputSizes(SurfaceTexture::class.java)
                ?.filter { it.width <= 1920 && it.height <= 1080 } ?: return null
            if (candidates.isEmpty()) return null
            val enough = candidates.filter { it.width >= width && it.height >= height }
            return enough.minByOrNull { it.width * it.height }
                ?: candidates.maxByOrNull { it.width * it.height }
        }
    }

    private val onSignal by EventDispatcher()
    private val texture = TextureView(context)
    private val sound = LiveAudioRouter(context)
    private val main = Handler(Looper.getMainLooper())

    /**
     * Internal so CameraOpenCallback can compare it against the id it was opened for.
     */
    internal var inputId: String? = null
    private var fit = "fit"
    private var muted = true
    /**
     * Set by CameraOpenCallback.onOpened; non-null means this view owns an open device, and open
     * will not start another.
     */
    internal var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var surface: Surface? = null
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * True once the first frame of the current session has been seen; it makes the positive
     * signal, map entry and sound start happen once per session.
     */
    private var framed = false

    init {
        tag = "ds.live-input"
        clipChildren = true
        addView(texture)
        texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) = open()
            // Returning true lets the TextureView release the SurfaceTexture itself after close
            // has run.
            override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean { close(); return true }
            override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
                val id = inputId ?: return
                // Ignores updates that arrive before a capture session is stored, and every update
                // after the first.
                if (framed || session == null) return
                framed = true
                streamingMap[id] = this@LiveCaptureView
                if (!muted) sound.start()
                emit(id, true, "video")
            }
            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) = Unit
        }
    }

    private fun open() {
        val id = inputId ?: return
        val st = texture.surfaceTexture ?: return
        if (camera != null) return
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        // A missing camera service or permission reports failure without trying to open; `return
        // emit(...)` works because emit returns Unit.
        if (manager == null || context.checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) return emit(id, false, "connection_failed")
        try {
            val chars = manager.getCameraCharacteristics(id)
            // The view's current pixel size is used to pick the stream size.
            val size = chooseOutputSize(chars, width, height)
            val range = chooseFpsRange(chars)
            manager.openCamera(id, CameraOpenCallback(id, this, st, size, range), main)
        } catch (e: Exception) {
            // Catches errors from getCameraCharacteristics or openCamera, such as an unknown id.
            emit(id, false, "connection_failed")
        }
    }

    internal fun startSession(id: String, dev: CameraDevice, st: SurfaceTexture, size: Size?, range: Range<Int>?) {
        if (size != null) {
            // The buffer is sized before the Surface and session are made, so the camera streams
            // at the chosen size. When size is null, the previous video size and placement stay.
            st.setDefaultBufferSize(size.width, size.height)
            videoWidth = size.width
            videoHeight = size.height
            placePicture()
        }
        val target = Surface(st)
        surface = target
        try {
            dev.createCaptureSession(listOf(target), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(sess: CameraCaptureSession) {
                    // The device may have been closed or replaced while the session was
                    // configuring, so a session for a stale device is closed instead of stored.
                    if (camera !== dev) return sess.close()
                    session = sess
                    try {
                        val builder = dev.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        builder.addTarget(target)
                        if (range != null) builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                        // The repeating preview runs until the session is closed; no per-capture
                        // callback is needed.
                        sess.setRepeatingRequest(builder.build(), null, main)
                    } catch (e: Exception) {
                        lost(id, dev, "connection_failed")
                    }
                }
                override fun onConfigureFailed(sess: CameraCaptureSession) = lost(id, dev, "connection_failed")
            }, main)
        } catch (e: Exception) {
            lost(id, dev, "connection_failed")
        }
    }

    private fun placePicture() {
        Placement.place(texture, width, height, videoWidth, videoHeight, fit)
    }

    /**
     * Placement runs again on every layout pass so the picture follows the view's size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        placePicture()
    }

    internal fun lost(id: String, dev: CameraDevice, reason: String) {
        // When dev is the current camera, a full close tears down the session, surface, sound and
        // map entry; a stray device is only closed. The emit is dropped if id is no longer
        // current.
        if (camera === dev) close() else dev.close()
        emit(id, false, reason)
    }

    private fun close() {
        sound.stop()
        // The session is closed before its device, and the Surface is released only after both.
        session?.close(); session = null
        camera?.close(); camera = null
        surface?.release(); surface = null
        // Uses inputId before it changes, so setInput and release must call close first.
        inputId?.let { STREAMING.remove(it, this) }
        // Reset so the next session emits its first-frame signal again.
        framed = false
    }

    private fun emit(id: String, signal: Boolean, reason: String) {
        if (id != inputId) return
        onSignal(mapOf("signal" to signal, "reason" to reason))
    }

    fun setInput(id: String?) {
        if (id == inputId) return
        close()
        inputId = id
        // If the texture is not yet available, open returns early and onSurfaceTextureAvailable
        // opens the camera later.
        open()
    }
    fun setFit(value: String?) { fit = value ?: "fit"; placePicture() }
    fun setMuted(value: Boolean?) {
        // Sound plays only when explicitly unmuted.
        val unmuted = value == false
        muted = !unmuted
        // Unmuting before the first frame only records the flag; onSurfaceTextureUpdated starts
        // the sound when a frame arrives.
        if (!unmuted) sound.stop() else if (framed) sound.start()
    }
    fun release() { close(); inputId = null }
}
