package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass

/** Stand-in for Expo's ExpoView: a view group that knows its module's AppContext. */
open class ExpoView(context: Context, val appContext: AppContext) : FrameLayout(context)

/** Stand-in for Expo's view definition DSL: the view class, its prop setters and destroy hook. */
class ViewDefinitionBuilder<T : View>(val viewClass: KClass<T>) {
  val props = linkedMapOf<String, (T, Any?) -> Unit>()
  var onViewDestroys: ((T) -> Unit)? = null
    private set

  /** Names the events the view sends; each reaches the JavaScript side's listener. */
  fun Events(vararg names: String) = Unit

  @Suppress("UNCHECKED_CAST")
  fun <P> Prop(name: String, body: (T, P) -> Unit) {
    // The value is cast as given; Expo converts it to the declared type first.
    props[name] = { view, value -> body(view, value as P) }
  }

  fun OnViewDestroys(body: (T) -> Unit) {
    onViewDestroys = body
  }
}

/** Stand-in for Expo's adapter that offers a module's view to React Native under the module's name. */
class ExpoViewManager<T : View>(
    private val name: String,
    private val appContext: AppContext,
    private val definition: ViewDefinitionBuilder<T>,
) : ViewManager<T>() {
  override fun getName() = name

  override fun createViewInstance(context: ThemedReactContext): T =
      definition.viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  override fun updateProperties(view: T, props: Map<String, Any?>) {
    props.forEach { (key, value) -> definition.props[key]?.invoke(view, value) }
    super.updateProperties(view, props)
  }

  override fun onDropViewInstance(view: T) {
    definition.onViewDestroys?.invoke(view)
  }
}
