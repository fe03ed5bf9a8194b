/*
 * Returns the body of one indexed lazy-list row: it reads the item at the given index and wires
 * its callbacks through remembered action objects. The untyped primary to quaternary arguments
 * mean different things for each kind and are cast inside each branch.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.components.EntryStateAction
import app.components.SelectableListRow
import app.components.entryLabel
import app.main.EntrySelectHandler
import app.screens.ListEntry
import app.screens.ModelListItem

/** Content of an indexed lazy-list row; [kind] selects the favorites list or the entry list. */
fun ListItemContent(
    kind: Int,
    items: List<*>,
    selectedId: String?,
    primary: Any?,
    secondary: Any?,
    tertiary: Any?,
    quaternary: Any?,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    when (kind) {
        0 -> {
            val entry = items[index] as FavoriteEntry
            val model = entry.model
            val provider = entry.provider
            // A favorite row counts as selected only when the provider id matches selectedId and
            // the model id matches primary.
            val selected = provider.id == selectedId && model.id == primary as String?
            val key = "${provider.id}/${model.id}"
            val favorite = (secondary as Set<*>).contains(key)
            val onSelect = tertiary as Function2<*, *, *>
            // Because remember is keyed on the callback and the entry, the same action object is
            // kept across recompositions until either one changes.
            val selectAction = remember(onSelect, entry) { FavoriteAction(onSelect, entry, 2) }
            val onToggle = quaternary as Function2<*, *, *>
            val toggleAction = remember(onToggle, entry) { FavoriteAction(onToggle, entry, 3) }
            ModelListItem(model, selected, favorite, selectAction, toggleAction)
        }
        else -> {
            val entry = items[index] as ListEntry
            val label = entryLabel(entry)
            val selected = entry.id == selectedId
            val onSelect = primary as Function1<*, *>
            val selectAction = remember(onSelect, entry) { EntryAction(onSelect as EntrySelectHandler, 6, entry) }
            // The edit and remove actions are keyed only on the entry, so passing a different
            // state object does not rebuild them.
            val editAction = remember(entry) {
                EntryStateAction(entry, secondary as MutableState<*>, tertiary as MutableState<*>, 1)
            }
            val readOnly = entry.readOnly
            // Read-only entries get neither an edit nor a remove action, but the row is still
            // shown and can still be selected.
            val onEdit = if (readOnly) null else editAction
            val removeAction = remember(entry) { EntryAction(entry, 7, quaternary as MutableState<*>) }
            val onRemove = if (!readOnly) removeAction else null
            SelectableListRow(label, selected, selectAction, entry.readOnly, onEdit, onRemove)
            HorizontalDivider()
        }
    }
}
