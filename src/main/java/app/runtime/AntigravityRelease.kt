/*
 * Data class pairing a release version string with its single AntigravityAsset.
 */
package app.runtime

data class AntigravityRelease(
    val version: String,
    val asset: AntigravityAsset,
)
