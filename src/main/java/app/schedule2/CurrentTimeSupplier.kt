/*
 * Exposes wall-clock time as a function value so callers can take a Long-returning clock.
 */
package app.schedule2

object CurrentTimeSupplier {
    val CURRENT_TIME_MILLIS: () -> Long = { System.currentTimeMillis() }
}
