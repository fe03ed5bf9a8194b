package app.runtime

/**
 * Bundles release notes with the one asset for this version.
 */
data class LocalRuntimeRelease(
    val version: String,
    val releaseNotes: String,
    val asset: LocalRuntimeAsset,
)
