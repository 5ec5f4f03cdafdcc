package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.interfaces.permissions.Permissions
import java.io.File

/** Stand-in for Expo's AppContext: what an Expo module reaches of the app. */
class AppContext(val reactContext: ReactApplicationContext?) {
  /** The resumed activity, if any. */
  val currentActivity: Activity?
    get() = reactContext?.currentActivity

  val cacheDirectory: File
    get() = reactContext!!.cacheDir

  val permissions: Permissions? = reactContext?.let(::GrantedPermissions)

  /** Answers with each permission's state as Android reports it. */
  private class GrantedPermissions(private val context: Context) : Permissions {
    // Only checks; Expo's manager asks the user for ungranted permissions and also reports
    // canAskAgain.
    override fun askForPermissions(listener: (Map<String, Any>) -> Unit, vararg permissions: String) {
      val granted = permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
      listener(mapOf("status" to if (granted) "granted" else "denied", "granted" to granted, "expires" to "never"))
    }
  }
}
