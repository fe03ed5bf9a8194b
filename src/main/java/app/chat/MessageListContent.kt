/*
 * Renders a blockquote's inline content inside a padded box by handing it to FolderState.Inlines.
 */
package app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

internal class MessageListContent(
    private val content: Blockquote,
    private val textStyle: TextStyle,
    private val color: Color,
    private val mutedColor: Color,
) {
    /**
     * Must run inside composition, because it reads MaterialTheme for the text color.
     */
    @Composable
    fun Content() {
        // The padding is 10dp at the start, 8dp at the end and 6dp at the top and bottom.
        Box(
            modifier = Modifier.padding(start = 10.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        ) {
            FolderState.Inlines(
                inlines = content.inlines,
                textStyle = textStyle.copy(color = MaterialTheme.colorScheme.onSurfaceVariant),
                color = color,
                muted = mutedColor,
            )
        }
    }
}
