/*
 * Fakes the TV input system service for Robolectric tests by answering hidden ITvInputManager
 * calls from a fixed input list.
 */
package tvinput

import android.app.Application
import android.content.Context
import android.content.pm.ResolveInfo
import android.media.tv.ITvInputClient
import android.media.tv.ITvInputManager
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.UserHandle
import java.lang.reflect.Proxy
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * Stand-in for a TV device's input service, which Robolectric lacks: a TvInputManager backed by a
 * proxy of the hidden ITvInputManager that serves the inputs and states it is given, installed on
 * the app's context. It opens a session at once for a tune and keeps the channel and volume the
 * session is given.
 */
class TvInputDevice(private val inputs: List<Input>) {
  class Input(val id: String, val hdmi: Boolean, val label: String, val state: Int, val hidden: Boolean = false)

  /** Set to refuse the input list, as the service does to a caller without access. */
  var refused = false
  var tuned: Uri? = null
    private set
  var volume: Float? = null
    private set

  fun install(app: Application) {
    val userId = UserHandle.myUserId()
    val infos = inputs.map(::info)
    // Unlike the platform service, any call not named here does nothing and returns false, 0 or
    // null, and tune and setVolume only record their value without reaching a session.
    val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ITvInputManager::class.java)) { _, method, args ->
      when (method.name) {
        "getTvInputList" -> if (refused) throw SecurityException("TV inputs refused") else infos
        "getTvInputState" -> inputs.first { it.id == args[0] }.state
        "createSession" -> (args[0] as ITvInputClient).onSessionCreated(args[1] as String, Binder(), null, args[4] as Int)
        "tune" -> tuned = args[1] as Uri
        "setVolume" -> volume = args[1] as Float
        else -> null
      }.takeIf { method.returnType != Void.TYPE }
          ?: if (method.returnType == java.lang.Boolean.TYPE) false else if (method.returnType == Integer.TYPE) 0 else null
    } as ITvInputManager
    Shadow.extract<ShadowContextImpl>(app.baseContext)
        .setSystemService(Context.TV_INPUT_SERVICE, TvInputManager(service, userId))
    TvInputInfo.TvInputSettings.putHiddenTvInputs(app, inputs.filter { it.hidden }.map { it.id }.toSet(), userId)
  }

  /** A TvInputInfo as the device would report the input (API 35's constructor). */
  private fun info(input: Input): TvInputInfo {
    val constructor = TvInputInfo::class.java.declaredConstructors.first { it.parameterCount == 18 }
    constructor.isAccessible = true
    val type = if (input.hdmi) TvInputInfo.TYPE_HDMI else TvInputInfo.TYPE_OTHER
    return constructor.newInstance(
        ResolveInfo(), input.id, type, true, input.label, 0, null, null, null, null,
        false, false, 0, null, false, 0, null, Bundle()) as TvInputInfo
  }
}
