/*
 * Supplies the current wall-clock time in milliseconds as a function value.
 */
package app.runtime

object CurrentTimeMillisFunction2 : () -> Long {
  override fun invoke(): Long = System.currentTimeMillis()
}
