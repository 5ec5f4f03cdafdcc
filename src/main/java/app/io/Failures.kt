/*
 * Turns any throwable into one that can be thrown without a throws declaration.
 */
package app.io

object Failures {
    // The unchecked exception to throw for e: e itself when unchecked, else wrapped.
    fun propagate(e: Throwable): Throwable = if (e is RuntimeException || e is Error) e else RuntimeException(e)
}
