/*
 * Hands camera2 open results back to the owning LiveCaptureView: a device that is still wanted
 * goes to startSession with the texture, size and fps range chosen before opening, and disconnects
 * and errors go to lost.
 */
package expo.modules.selnedor

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.util.Range
import android.util.Size

/** Starts the capture session once the requested camera opens; reports losses to the view. */
class CameraOpenCallback(
    private val inputId: String,
    private val view: LiveCaptureView,
    private val texture: SurfaceTexture,
    private val size: Size?,
    private val range: Range<Int>?
) : CameraDevice.StateCallback() {
    override fun onOpened(device: CameraDevice) {
        // A late open for an input the view has since left, or one arriving while a camera is
        // already held, is closed at once so the device is not leaked.
        if (inputId != view.inputId || view.camera != null) {
            device.close()
            return
        }
        view.camera = device
        view.startSession(inputId, device, texture, size, range)
    }

    override fun onDisconnected(device: CameraDevice) {
        view.lost(inputId, device, "disconnected")
    }

    override fun onError(device: CameraDevice, error: Int) {
        view.lost(inputId, device, "connection_failed")
    }
}
