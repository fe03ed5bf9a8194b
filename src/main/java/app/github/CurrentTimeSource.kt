/*
 * Supplies wall-clock milliseconds as the default clock for the star cache freshness checks.
 */
package app.github

internal object CurrentTimeSource : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
