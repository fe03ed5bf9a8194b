/*
 * Holds optional install progress and step text, printed under the label Installing.
 */
package app.runtime

data class InstallProgress(val progress: kotlin.Float?, val step: kotlin.String?) : Marker {
    override fun toString(): String = "Installing(progress=$progress, step=$step)"
}
