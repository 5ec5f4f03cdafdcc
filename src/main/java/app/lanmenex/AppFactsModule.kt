/*
 * Exposes an Expo native module, "AppFacts", with two functions. `facts` returns a map of device
 * and app details, and `memory` returns the process's proportional set size in bytes. Each detail
 * is gathered by its own query helper, which catches all exceptions and returns null. `facts` then
 * omits that key, so JavaScript callers must treat every key as optional. Several helpers choose
 * between a newer and an older Android API depending on `Build.VERSION.SDK_INT`.
 */
package app.lanmenex

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Debug
import android.view.Display
import android.webkit.WebView
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AppFactsModule : Module() {

    override fun definition() = ModuleDefinition {
        Name("AppFacts")

        Function<Any>("facts") {
            // Without a React context, the result is an empty map rather than an error.
            val context = appContext.reactContext ?: return@Function emptyMap<String, Any>()
            val m = mutableMapOf<String, Any>()

            queryVersionCode(context)?.let { m["versionCode"] = it }
            queryWebViewVersion(context)?.let { m["webviewVersion"] = it }
            queryInstallSource(context)?.let { m["installSource"] = it }
            queryInstallPermission(context)?.let { m["updater"] = it }
            m["cpuCores"] = Runtime.getRuntime().availableProcessors()

            queryDisplay(context)?.let {
                m["refreshRate"] = it.refreshRate.toDouble()
                // HDR support is reported only on API 26 and above, where `Display.isHdr` exists,
                // so older devices return no `hdr` key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) m["hdr"] = it.isHdr
            }
            m
        }

        Function<Any?>("memory") {
            val kb = try {
                Debug.getPss() // PSS in KB
            } catch (_: Exception) { 0L }
            // `getPss` reports kilobytes, so 2048 KB becomes 2,097,152 bytes. A zero or a failed
            // call yields null instead of 0.
            if (kb > 0) kb * 1024L else null
        }
    }

    private fun queryVersionCode(context: Context): Long? = try {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        // On API 28+ the full long version code is used; older releases only expose the int
        // `versionCode`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode else pi.versionCode.toLong()
    } catch (_: Exception) {
        null
    }

    // Version der System-WebView; null, wenn nicht vorhanden oder leer.
    private fun queryWebViewVersion(context: Context): String? = try {
        val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebView.getCurrentWebViewPackage()?.versionName
        } else {
            // Before API 26 there is no call for the current WebView provider, so known package
            // names are probed in list order and the first readable `versionName` wins.
            WEBVIEW_PACKAGES.firstNotNullOfOrNull { pkg ->
                try { context.packageManager.getPackageInfo(pkg, 0).versionName } catch (_: Exception) { null }
            }
        }
        v?.trim()?.takeIf { it.isNotEmpty() }
    } catch (_: Exception) {
        null
    }

    // Installationsquelle: "play" bei bekanntem Store-Installer, sonst "console".
    @Suppress("DEPRECATION")
    private fun queryInstallSource(context: Context): String? = try {
        val pm = context.packageManager
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            pm.getInstallerPackageName(context.packageName)
        }
        // A null installer, as with sideloaded installs, is not in the set and so maps to
        // "console".
        if (installer in INSTALLER_PACKAGES) "play" else "console"
    } catch (_: Exception) {
        null
    }

    // Ob die App REQUEST_INSTALL_PACKAGES anfordert; null bei Fehler.
    private fun queryInstallPermission(context: Context): Boolean? = try {
        val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        // A null permissions array counts as false rather than null; null is returned only when
        // the lookup throws.
        pi.requestedPermissions?.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES) == true
    } catch (_: Exception) {
        null
    }

    /**
     * The cast or the lookup may fail, and that is reported as null so `facts` skips the display
     * keys.
     */
    private fun queryDisplay(context: Context): Display? = try {
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .getDisplay(Display.DEFAULT_DISPLAY)
    } catch (_: Exception) {
        null
    }

    private companion object {
        private val WEBVIEW_PACKAGES = listOf("com.google.android.webview", "com.android.webview")
        private val INSTALLER_PACKAGES = setOf("com.android.vending", "com.google.android.feedback")
    }
}
