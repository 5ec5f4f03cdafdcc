package expo.modules.kotlin

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Stand-in for Expo's Promise: the JavaScript side's pending result, settled by resolve or reject. */
class Promise {
  private val settled = CountDownLatch(1)
  @Volatile var value: Any? = null
    private set
  @Volatile var code: String? = null
    private set

  fun resolve(value: Any?) {
    this.value = value
    settled.countDown()
  }

  /**
   * Drops message and cause; Expo's Promise passes them to JavaScript.
   */
  fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    settled.countDown()
  }

  /** Waits up to [seconds] for the result; true once it is settled. */
  fun await(seconds: Long = 5): Boolean = settled.await(seconds, TimeUnit.SECONDS)
}
