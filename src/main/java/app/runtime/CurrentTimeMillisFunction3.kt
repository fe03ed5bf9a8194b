/*
 * Supplies the current wall-clock time in milliseconds when invoked.
 */
package app.runtime

object CurrentTimeMillisFunction3 : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}
