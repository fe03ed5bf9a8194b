package app.runtime

/**
 * Holds a release's version, tarball URL and integrity string as one value.
 */
data class CodexRelease(
    val version: String,
    val tarballUrl: String,
    val integrity: String,
)
