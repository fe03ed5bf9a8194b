/*
 * Holds a command's exit code and its output string as one value.
 */
package app.runtime

data class LocalRuntimeCommandResult(
    val exitCode : Int,
    val output : String,
)
