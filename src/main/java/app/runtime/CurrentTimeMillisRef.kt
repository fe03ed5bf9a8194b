/*
 * Callable object returning System.currentTimeMillis(), wall-clock milliseconds since the epoch.
 */
package app.runtime

object CurrentTimeMillisRef : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}
