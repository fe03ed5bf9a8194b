/*
 * Draws a 1-based line-number label, right-aligned in a fixed 40dp square with 12sp text and 18sp
 * line height.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.DefaultIcons
import app.color.Colors

object IndexedItemContent {
    @Composable
    fun Content(index: Int) {
        // Index 0 shows "1" and index 9 shows "10".
        Text(
            text = (index + 1).toString(),
            modifier = Modifier.size(40.dp),
            color = Colors.lineNumber,
            fontSize = 12.sp,
            fontFamily = DefaultIcons.iconSet,
            textAlign = TextAlign.End,
            lineHeight = 18.sp
        )
    }
}
