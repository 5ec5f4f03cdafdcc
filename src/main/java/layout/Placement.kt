/*
 * Sizes a child view to the video's aspect ratio and positions it, calling measure before layout.
 */
package layout

import android.view.View
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Measures and lays out a video's view inside its width x height parent. */
object Placement {
  /**
   * "fill" covers the parent at the video's aspect ratio, the overflow cut off by the parent; any
   * other value ("fit") shows the whole picture at that ratio. Both centre it. While the video size
   * is unknown (0) the child fills the parent.
   */
  fun place(child: View, width: Int, height: Int, videoWidth: Int, videoHeight: Int, fit: String) {
    var w = width
    var h = height
    if (videoWidth > 0 && videoHeight > 0) {
      val sx = width.toFloat() / videoWidth
      val sy = height.toFloat() / videoHeight
      // For a 1280x720 video in a 400x400 parent, sx is 0.3125 and sy is about 0.5556. Fit takes
      // 0.3125 and gives 400x225; fill takes 0.5556 and gives 711x400.
      val scale = if (fit == "fill") max(sx, sy) else min(sx, sy)
      w = (videoWidth * scale).roundToInt()
      h = (videoHeight * scale).roundToInt()
    }
    child.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    // The offset goes negative when the child is larger than the parent, for example (400 - 711) /
    // 2 = -155, so the overflow is split evenly on both sides.
    val left = (width - w) / 2
    val top = (height - h) / 2
    child.layout(left, top, left + w, top + h)
  }
}
