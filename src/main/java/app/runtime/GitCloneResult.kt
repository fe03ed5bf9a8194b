/*
 * Carries a clone's exit code, optional server path and output.
 */
package app.runtime

data class GitCloneResult(
    val exitCode: Int,
    val serverPath: String?,
    val output: String,
)
