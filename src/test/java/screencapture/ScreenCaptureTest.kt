/*
 * Robolectric tests of the ScreenCapture module's captureAsync, called through the app's React
 * host as JavaScript would. The first test captures a built activity holding a SurfaceView and a
 * view tagged "ds.live-input". It checks the file, its reported size, the marked count and the
 * grey inside the surface. The second checks the no-window and failed-copy rejections.
 */
package screencapture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout.LayoutParams
import com.facebook.react.ReactApplication
import com.melteria.player.MainActivity
import expo.modules.kotlin.Promise
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).b()

  /**
   * Fails the test unless the Promise settles within await's five-second default; the Promise
   * itself is returned so callers can read value or code.
   */
  private fun capture(maxSide: Int) = (host.call("ScreenCapture", "captureAsync", maxSide, 90) as Promise).apply { assertTrue(await()) }

  @Test
  fun capturesTheWindowWithGreyBands() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
    val surface = SurfaceView(activity)
    content.addView(surface, LayoutParams(200, 160).apply { leftMargin = 40; topMargin = 80 })
    content.addView(View(activity).apply { tag = "ds.live-input" }, LayoutParams(60, 60))
    shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    val result = capture(200).value as Map<String, Any?>
    val file = File(Uri.parse(result["uri"] as String).path!!)
    assertEquals(app.cacheDir, file.parentFile)
    assertTrue(file.exists())
    // bytes arrives as a Double, so the Long length is converted; otherwise the two objects would
    // never compare equal.
    assertEquals(file.length().toDouble(), result["bytes"])
    assertEquals(2, result["marked"])
    val (w, h) = result["width"] as Int to result["height"] as Int
    assertEquals(200, maxOf(w, h))

    val shot = BitmapFactory.decodeFile(file.path)
    val loc = IntArray(2).also(surface::getLocationInWindow)
    // With a longer side of 400 the scale is 0.5, so a window point at (50, 90) is sampled at (25,
    // 45) in the shot.
    val scale = 200f / activity.window.decorView.run { maxOf(width, height) }
    val pixel = shot.getPixel(((loc[0] + 10) * scale).toInt(), ((loc[1] + 10) * scale).toInt())
    for (c in listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))) assertTrue("$c", c in 0x28..0x38)
  }

  @Test
  fun rejectsWithoutAWindowAndOnACopyFailure() {
    host.start()
    // No activity was built in this test, so the React context has no current activity and the
    // capture finds no window.
    assertEquals("ERR_CAPTURE_NO_WINDOW", capture(640).code)

    val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
    val promise = Promise()
    PixelCopyListener(bitmap, promise, ScreenCaptureModule(), listOf(), listOf(), 640, 80, app.cacheDir)
        .onPixelCopyFinished(PixelCopy.ERROR_UNKNOWN)
    assertEquals("ERR_CAPTURE_COPY", promise.code)
    assertTrue(bitmap.isRecycled)
  }
}
