package app.runtime

/** One downloadable file of a release, with the SHA-256 (lowercase hex) it must match. */
data class LocalRuntimeAsset(
    val name: String,
    val url: String,
    val sha256: String,
    val size: Long,
)
