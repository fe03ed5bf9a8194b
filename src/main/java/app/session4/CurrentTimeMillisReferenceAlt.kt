/*
 * Holds the same system clock as a second function value.
 */
package app.session4

object CurrentTimeMillisReferenceAlt {
    val CURRENT_TIME_MILLIS: () -> Long = System::currentTimeMillis
}
