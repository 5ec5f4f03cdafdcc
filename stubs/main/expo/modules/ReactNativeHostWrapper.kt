package expo.modules

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import java.util.WeakHashMap

/** Stand-in for Expo's ReactNativeHostWrapper: the app's host as it is, and the one React host made from it. */
class ReactNativeHostWrapper(application: Application, private val host: ReactNativeHost) :
    ReactNativeHost(application) {
  override fun getPackages() = host.packages

  override fun f() = host.f()

  override fun getJSMainModuleName(): String = host.jsMainModuleName

  override fun j() = host.j()

  companion object {
    private val hosts = WeakHashMap<ReactNativeHost, ReactHost>()

    fun createReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        synchronized(hosts) { hosts.getOrPut(reactNativeHost) { ReactHost(context, reactNativeHost) } }
  }
}
