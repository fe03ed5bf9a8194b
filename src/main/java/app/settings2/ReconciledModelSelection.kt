/*
 * Holds a provider id and a model id, either of which may be null.
 */
package app.settings2

data class ReconciledModelSelection(
    val providerId: String?,
    val modelId: String?,
)
