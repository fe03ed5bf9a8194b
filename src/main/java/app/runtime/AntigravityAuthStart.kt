/*
 * Bundles a running Process with an optional URL, which defaults to null.
 */
package app.runtime

internal data class AntigravityAuthStart(
    val process: Process,
    val url: String? = null
)
