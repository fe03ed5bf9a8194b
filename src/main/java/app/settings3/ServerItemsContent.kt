/*
 * Renders a radio-button list of string items and passes each click to ResetFlagAction with
 * onSelect, the item and the shared dialog flag. A row and its radio button get separate handlers
 * built with different codes: 1 and 2 when kind is 0, 5 and 6 otherwise.
 */
package app.settings3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ResetFlagAction
import java.util.Locale

class ServerItemsContent(
    private val items: List<String>,
    private val onSelect: (String) -> Unit,
    private val dialogState: MutableState<Boolean>,
    private val selected: String?,
    private val kind: Int,
) {

    // One row with a radio button per item; kind 0 shows the item with its first letter upper-cased.
    // The click handlers are remembered per item so unchanged rows keep the same instances.
    @Composable
    operator fun invoke() {
        Column(Modifier) {
            items.forEach { item ->
                val handler = remember(onSelect, item) {
                    // The remember keys are onSelect and item, so a new dialogState or kind alone
                    // does not rebuild the handler.
                    ResetFlagAction(onSelect, item, dialogState, if (kind == 0) 1 else 5) as () -> Unit
                }
                Row(
                    modifier = Modifier.fillMaxWidth(1.0f).clickable(onClick = handler).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Strings are compared by equality, so a null selected checks no row and
                    // duplicate items are all checked together.
                    RadioButton(
                        selected = selected == item,
                        onClick = remember(onSelect, item) {
                            ResetFlagAction(onSelect, item, dialogState, if (kind == 0) 2 else 6) as () -> Unit
                        },
                    )
                    var label = item
                    // The length check keeps first() from throwing on an empty item. Locale.ROOT
                    // gives the same casing under every device locale, so "stdio" becomes "Stdio".
                    if (kind == 0 && item.length > 0) {
                        val firstChar = item.first().toString()
                        label = firstChar.uppercase(Locale.ROOT) + item.substring(1)
                    }
                    // Only the shown text is capitalised; both handlers still receive the raw
                    // item.
                    Text(label, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}
