/*
 * Renders one message part per lazy index by its runtime type: images follow the compact flag,
 * text renders directly, and only patch parts report clicks, passing the part itself.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MessageItemContent(
    private val items: List<ChatMessagePartFor>,
    private val compact: Boolean,
    private val onItemClick: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(idx: Int) {
        val item = items[idx]
        when (item) {
            is ImageInfo -> ComposerUtils.renderImage(item, compact)
            is ChatMessagePartFor.TextPart -> ComposerUtils.renderText(item)
            is PatchPart -> ComposerUtils.renderPatch(item, onClick = { onItemClick(item) })
            // The remaining item kinds render nothing here.
            else -> {}
        }
    }
}
