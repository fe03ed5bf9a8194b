/*
 * Install step with optional progress, printed under the label Installing.
 */
package app.runtime

data class InstallingProgress(
    val progress: Float?,
    val step: String,
) : ExecutionResult {
    override fun toString(): String = "Installing(progress=$progress, step=$step)"
}
