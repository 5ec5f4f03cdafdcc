package screencapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream

/**
 * Whole-window screenshot via PixelCopy, saved as a JPEG in the cache directory (bounded by
 * [maxSide]/[quality]).
 *
 * Surface-backed views (SurfaceView) cannot be copied reliably, so the view tree under decor
 * is walked and every visible surface-backed rect is painted over with a grey band plus a
 * centred "video area not capturable" label. Views tagged `ds.live-input` get the same grey
 * band with a "live input hidden" label.
 */
class ScreenCaptureModule : Module() {
    /**
     * Started on first capture and reused by later ones until OnDestroy quits it.
     */
    private var handlerThread: HandlerThread? = null

    /** Collects (surface-backed, live-input-masked) rects intersecting [bounds] within the subtree. */
    private fun collectRegions(view: View, bounds: Rect, holes: MutableList<Rect>, masks: MutableList<Rect>) {
        if (view.visibility != View.VISIBLE) return
        // A matched view's own children are not walked, so a tagged group is covered as one rect.
        if (view is SurfaceView || view.tag == "ds.live-input") {
            val loc = IntArray(2)
            view.getLocationInWindow(loc)
            val r = Rect(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
            // intersect() clips the rect to the window and returns false when there is no overlap,
            // so off-screen views are dropped.
            if (r.intersect(bounds)) (if (view.tag == "ds.live-input") masks else holes).add(r)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectRegions(view.getChildAt(i), bounds, holes, masks)
        }
    }

    /**
     * Paints the grey bands and their labels over [shot] (surface regions first, then
     * live-input masks), downscales to [maxSide], saves it as a JPEG in [dir] and recycles
     * the bitmaps.
     */
    internal fun renderAndSave(
        shot: Bitmap,
        holes: List<Rect>,
        masks: List<Rect>,
        maxSide: Int,
        quality: Int,
        dir: File,
    ): Map<String, Any?> {
        val canvas = Canvas(shot)
        val bandPaint = Paint().apply { color = Color.rgb(0x30, 0x30, 0x30) }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }
        for (r in holes) {
            canvas.drawRect(r, bandPaint)
            // Example: a 700x200 rect gives min(50, 50) = 50; a 100x40 rect gives about 7.1, which
            // is raised to 12. The y is the text baseline, so adding a third of the size roughly
            // centres the label.
            textPaint.textSize = maxOf(12f, minOf(r.width() / 14f, r.height() / 4f))
            canvas.drawText("video area not capturable", r.exactCenterX(), r.exactCenterY() + textPaint.textSize / 3, textPaint)
        }
        for (r in masks) {
            canvas.drawRect(r, bandPaint)
            textPaint.textSize = maxOf(12f, minOf(r.width() / 14f, r.height() / 4f))
            canvas.drawText("live input hidden", r.exactCenterX(), r.exactCenterY() + textPaint.textSize / 3, textPaint)
        }

        // Example: 1080x2400 with maxSide 1200 gives scale 0.5, so 540x1200. Larger maxSide never
        // upscales, and zero or negative yields 1x1.
        val scale = minOf(1f, maxSide.toFloat() / maxOf(shot.width, shot.height))
        val out = if (scale < 1f) {
            Bitmap.createScaledBitmap(shot, maxOf(1, (shot.width * scale).toInt()), maxOf(1, (shot.height * scale).toInt()), true)
        } else {
            shot
        }
        // A fixed name, so each capture overwrites the previous file.
        val file = File(dir, "screen-capture.jpg")
        FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, quality.coerceIn(1, 100), it) }
        // Built before recycling so width and height come from a live bitmap.
        val result: Map<String, Any?> = mapOf(
            "uri" to Uri.fromFile(file).toString(),
            "width" to out.width,
            "height" to out.height,
            "bytes" to file.length().toDouble(),
            "marked" to holes.size + masks.size,
        )
        // When no scaling happened, out is shot, so it is recycled only once.
        if (out !== shot) out.recycle()
        shot.recycle()
        return result
    }

    private fun obtainHandler(): Handler {
        val thread = handlerThread ?: HandlerThread("ScreenCapture").also {
            it.start()
            handlerThread = it
        }
        return Handler(thread.looper)
    }

    override fun definition() = ModuleDefinition {
        Name("ScreenCapture")

        OnDestroy {
            handlerThread?.quitSafely()
            handlerThread = null
        }

        // Runs on the main thread because it reads the view tree. The Window overload of
        // PixelCopy.request needs API 26.
        AsyncFunction("captureAsync") { maxSide: Int, quality: Int, promise: Promise ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                promise.reject("ERR_CAPTURE_UNSUPPORTED", "Screen capture needs Android 8 or later", null)
                return@AsyncFunction
            }
            val window = appContext.currentActivity?.window
            val decor = window?.decorView
            // A zero-size decor has nothing laid out, and createBitmap would throw on zero
            // dimensions.
            if (window == null || decor == null || decor.width <= 0 || decor.height <= 0) {
                promise.reject("ERR_CAPTURE_NO_WINDOW", "No window is showing", null)
                return@AsyncFunction
            }
            val holes = mutableListOf<Rect>()
            val masks = mutableListOf<Rect>()
            collectRegions(decor, Rect(0, 0, decor.width, decor.height), holes, masks)
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val dir = appContext.cacheDirectory
            // The listener runs on the capture thread, keeping drawing, scaling and encoding off
            // the main thread.
            PixelCopy.request(window, bitmap, PixelCopyListener(bitmap, promise, this@ScreenCaptureModule, holes, masks, maxSide, quality, dir), obtainHandler())
        }.runOnQueue(Queues.MAIN)
    }
}
