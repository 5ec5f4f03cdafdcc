package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

/** Stand-in for Expo's EventDispatcher: `val onX by EventDispatcher()` sends event "onX" of its view to JavaScript. */
class EventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
      { payload -> view.appContext.reactContext?.emitEvent(view, property.name, payload) }
}
