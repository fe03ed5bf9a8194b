/*
 * Data class holding an asset's name, URL, SHA-256 string and size in bytes.
 */
package app.runtime

data class AntigravityAsset(
    val name: String,
    val url: String,
    val sha256: String,
    val sizeBytes: Long,
)
