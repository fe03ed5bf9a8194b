/*
 * Lays out slot content as a padded column with 12 dp gaps in single selection mode, and otherwise
 * as a tighter, vertically centred row.
 */
package app.chat

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ContentSlot(mode: SelectionMode, content: @Composable () -> Unit) {
    // Every mode other than Single falls to the row branch, including any SelectionMode value
    // added later.
    if (mode == SelectionMode.Single) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            content()
        }
    } else {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            content()
        }
    }
}
