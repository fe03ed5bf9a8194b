/*
 * Data class holding current and latest version strings, typed as McpEventListener and
 * UpdateCheckState.
 */
package app.runtime

data class UpToDate(
    val currentVersion: String,
    val latestVersion: String,
) : McpEventListener, UpdateCheckState
