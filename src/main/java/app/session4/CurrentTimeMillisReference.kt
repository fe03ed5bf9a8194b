/*
 * Exposes System.currentTimeMillis as a function value returning a Long.
 */
package app.session4

object CurrentTimeMillisReference {
    val CURRENT_TIME_MILLIS: () -> Long = System::currentTimeMillis
}
