/*
 * Compose pieces for picking and managing a server connection. One draws a column of option rows,
 * marking the row whose id equals selectedId. The other draws dropdown items for editing and, when
 * allowed, removing. Both menu actions close the menu through the shared expanded state before
 * acting.
 */
package app.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.data.ServerInfo
import app.ui.components.ServerOptionRow

@Composable
internal fun AnimatedVisibilityScope.ConnectionOptionList(
    options: List<ServerInfo>,
    selectedId: String?,
    enabled: Boolean,
    onSelect: (ServerInfo) -> Unit,
) {
    Column {
        for (option in options) {
            val selected = option.id == selectedId
            // Remembered per callback and option, so each row keeps a stable click lambda across
            // recompositions.
            val onClick = remember(onSelect, option) { { onSelect(option) } }
            ServerOptionRow(option, selected, enabled, onClick)
        }
    }
}

@Composable
internal fun ColumnScope.ConnectionMenuItems(
    onEdit: () -> Unit,
    canRemove: Boolean,
    expanded: MutableState<Boolean>,
    confirmRemove: MutableState<Boolean>,
) {
    val onEditClick = remember(onEdit) {
        {
            expanded.value = false
            onEdit()
        }
    }
    DropdownMenuItem(
        text = { EditConnectionLabel() },
        onClick = onEditClick,
    )
    if (canRemove) {
        // Remembered without keys, so it keeps the expanded and confirmRemove states from the
        // first composition. It only raises confirmRemove and removes nothing itself.
        val onRemoveClick = remember {
            {
                expanded.value = false
                confirmRemove.value = true
            }
        }
        DropdownMenuItem(
            text = { RemoveConnectionLabel() },
            onClick = onRemoveClick,
        )
    }
}
