package expo.modules.kotlin.modules

import android.os.Handler
import android.os.Looper
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass

/** Stand-in for Expo's Module: its AppContext, set by the Expo package, and its definition. */
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

/** A module's name, functions (taking the JavaScript arguments), view and destroy hook. */
class ModuleDefinitionData(
    val name: String,
    val functions: Map<String, (List<Any?>) -> Any?>,
    val view: ViewDefinitionBuilder<*>?,
    val onDestroy: (() -> Unit)?,
)

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder().apply(block).build()

/** Stand-in for Expo's module definition DSL, with the members this app's modules use. */
class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = linkedMapOf<String, (List<Any?>) -> Any?>()
  private var view: ViewDefinitionBuilder<*>? = null
  private var onDestroy: (() -> Unit)? = null

  fun Name(name: String) {
    this.name = name
  }

  fun <R> Function(name: String, body: () -> R) {
    functions[name] = { body() }
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) = async(name) { _, promise -> body(promise) }

  @Suppress("UNCHECKED_CAST")
  fun <P0, P1> AsyncFunction(name: String, body: (P0, P1, Promise) -> Unit) =
      async(name) { args, promise -> body(args[0] as P0, args[1] as P1, promise) }

  private fun async(name: String, body: (List<Any?>, Promise) -> Unit) =
      AsyncFunctionComponent(body).also { functions[name] = it::call }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun <T : View> View(viewClass: KClass<T>, body: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionBuilder(viewClass).apply(body)
  }

  fun build() = ModuleDefinitionData(name, functions, view, onDestroy)
}

/** An async function: runs with a new Promise, on the main looper once runOnQueue(MAIN) asks for it. */
class AsyncFunctionComponent(private val body: (List<Any?>, Promise) -> Unit) {
  private var queue = Queues.DEFAULT

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }

  fun call(args: List<Any?>): Promise {
    val promise = Promise()
    val run = Runnable { body(args, promise) }
    val main = Looper.getMainLooper()
    // DEFAULT runs inline on the caller's thread; Expo runs such functions off the main thread.
    if (queue == Queues.MAIN && Looper.myLooper() != main) Handler(main).post(run) else run.run()
    return promise
  }
}
