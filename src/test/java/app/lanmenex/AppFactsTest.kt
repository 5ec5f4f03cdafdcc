/*
 * Robolectric tests of the AppFacts module's facts and memory calls, made through the React host.
 * ShadowPss replaces Debug.getPss with a settable value. Each facts call first sets the WebView
 * package and the installer on the package manager shadow.
 */
package app.lanmenex

import android.Manifest.permission.REQUEST_INSTALL_PACKAGES
import android.content.pm.PackageInfo
import android.os.Debug
import android.view.Display.HdrCapabilities.HDR_TYPE_HDR10
import com.facebook.react.ReactApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@Implements(Debug::class)
class ShadowPss {
  // getPss returns kb, so each test picks the memory reading. It is static because Debug.getPss
  // is.
  companion object {
    var kb = 0L
    @Implementation @JvmStatic fun getPss() = kb
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPss::class])
class AppFactsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = (app as ReactApplication).b().apply { start() }
  private val pm = shadowOf(app.packageManager)
  private val info = pm.getInternalMutablePackageInfo(app.packageName)
  // DisplayManager caches its displays weakly; held here, the shadow's settings outlive a GC.
  private val display = ShadowDisplay.getDefaultDisplay()

  private fun facts(webview: String?, installer: String) = run {
    // When webview is null, no PackageInfo is built and null is passed, which clears the current
    // WebView package.
    ShadowWebView.setCurrentWebViewPackage(webview?.let { PackageInfo().apply { versionName = it } })
    pm.setInstallSourceInfo(app.packageName, null, installer)
    host.call("AppFacts", "facts") as Map<*, *>
  }

  @Test
  fun factsOfPackageAndDevice() {
    info.longVersionCode = 42
    // A refresh rate of 50f comes back as the Double 50.0, and one HDR10 type is enough for hdr to
    // be true.
    shadowOf(display).apply { setRefreshRate(50f); setDisplayHdrCapabilities(0, 1f, 1f, 0f, HDR_TYPE_HDR10) }
    val base = mapOf("versionCode" to 42L, "cpuCores" to Runtime.getRuntime().availableProcessors(), "refreshRate" to 50.0, "hdr" to true)
    // The padded version " 120.0.1 " comes back trimmed. The installer com.android.vending is
    // reported as play, with updater false.
    assertEquals(base + mapOf("webviewVersion" to "120.0.1", "installSource" to "play", "updater" to false), facts(" 120.0.1 ", "com.android.vending"))
    // With REQUEST_INSTALL_PACKAGES requested and the installer set to other, the expected facts
    // are installSource console and updater true.
    info.requestedPermissions = arrayOf(REQUEST_INSTALL_PACKAGES)
    val console = base + mapOf("installSource" to "console", "updater" to true)
    // A blank version and a missing WebView both drop the webviewVersion key entirely, rather than
    // giving an empty value.
    assertEquals(console, facts(" ", "other"))
    assertEquals(console, facts(null, "other"))
  }

  @Test
  fun memoryIsPssInBytesOrNull() {
    // PSS is in kilobytes: 2048 * 1024 = 2097152 bytes.
    ShadowPss.kb = 2048
    assertEquals(2097152L, host.call("AppFacts", "memory"))
    // A reading of 0 gives null rather than 0 bytes.
    ShadowPss.kb = 0
    assertNull(host.call("AppFacts", "memory"))
  }
}
