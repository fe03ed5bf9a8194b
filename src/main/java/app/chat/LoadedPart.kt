/*
 * Holds a part id, its file paths and the loaded file changes as one PatchDiff, printed under the
 * shorter label "Loaded".
 */
package app.chat

data class LoadedPart(
    override val partId: String,
    override val files: List<String>,
    val changes: List<com.dalvaro.andcode.core.api.OpenCodeFileChange>
) : PatchDiff {
    override fun toString(): String = "Loaded(partId=$partId, files=$files, changes=$changes)"
}
