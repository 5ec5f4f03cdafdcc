/*
 * Settles the capture promise once PixelCopy finishes: a failed copy frees the bitmap and rejects,
 * while a successful one passes the bitmap to the module to mark, scale and save as a JPEG.
 */
package screencapture

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.PixelCopy
import expo.modules.kotlin.Promise
import java.io.File

internal class PixelCopyListener(
    private val bitmap: Bitmap,
    private val promise: Promise,
    private val module: ScreenCaptureModule,
    private val holes: List<Rect>,
    private val masks: List<Rect>,
    private val maxSide: Int,
    private val quality: Int,
    private val dir: File,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        // Any code other than SUCCESS is treated as a failed copy, so the bitmap is recycled here
        // and the promise is rejected.
        if (copyResult != PixelCopy.SUCCESS) {
            bitmap.recycle()
            promise.reject("ERR_CAPTURE_COPY", "PixelCopy failed ($copyResult)", null)
            return
        }
        try {
            // renderAndSave recycles the bitmap itself and returns the map of uri, width, height,
            // bytes and marked.
            promise.resolve(module.renderAndSave(bitmap, holes, masks, maxSide, quality, dir))
        } catch (e: Exception) {
            promise.reject("ERR_CAPTURE_ENCODE", e.message, e)
        }
    }
}
