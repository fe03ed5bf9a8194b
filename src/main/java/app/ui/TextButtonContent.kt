/*
 * Button label drawn as Text in the icon font, in ColorTerminalBg2 when enabled and in that color
 * at 40% alpha when disabled.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.theme.DefaultIcons.iconSet

class TextButtonContent(
    private val enabled: Boolean,
    private val label: String,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = label,
            color = if (enabled) ColorTerminalBg2 else ColorTerminalBg2.copy(alpha = 0.4f),
            fontFamily = iconSet,
        )
    }
}
