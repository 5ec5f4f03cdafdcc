/*
 * Checks that web views made by the React host carry CaptureGuardChromeClient and keep it after
 * their source is set. It also checks the client's answers to camera, microphone and
 * protected-media requests.
 */
package com.melteria.player

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import com.facebook.react.ReactApplication
import com.reactnativecommunity.webview.RNCWebViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptureGuardTest {
  /**
   * A PermissionRequest for a single resource that records its answer: deny, or grant followed by
   * the granted names.
   */
  private class Request(private val res: String) : PermissionRequest() {
    var answer = ""
    override fun getOrigin(): Uri = Uri.EMPTY
    override fun getResources() = arrayOf(res)
    override fun grant(resources: Array<String>) { answer = "grant " + resources.joinToString() }
    override fun deny() { answer = "deny" }
  }

  @Test
  fun webViewsKeepAGuardThatDeniesCapture() {
    val host = (RuntimeEnvironment.getApplication() as ReactApplication).b().apply { start() }
    val view = host.createView("RNCWebView") as RNCWebViewWrapper
    val client = view.webView.webChromeClient
    assertTrue(client is CaptureGuardChromeClient)
    // Setting a source must keep the same chrome client, since the guard lives in it.
    host.updateView(view, mapOf("source" to mapOf("uri" to "https://example.com")))
    assertSame(client, view.webView.webChromeClient)

    val answers = listOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID)
        .map { Request(it).apply(client!!::onPermissionRequest).answer }
    // Protected media is not capture, so it goes on to RNCWebChromeClient, which grants it here.
    assertEquals(listOf("deny", "deny", "grant $RESOURCE_PROTECTED_MEDIA_ID"), answers)
  }
}
