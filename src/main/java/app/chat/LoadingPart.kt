/*
 * PatchDiff carrying only a part id and file paths, with no changes.
 */
package app.chat

data class LoadingPart(
    override val partId: String,
    override val files: List<String>
) : PatchDiff {
    override fun toString(): String = "Loading(partId=$partId, files=$files)"
}
