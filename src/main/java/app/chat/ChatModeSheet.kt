/*
 * Renders one of three chat UI fragments from a single class: a modal sheet with a close button,
 * title and agent list, a set of agent dropdown menu items, or a workspace list header with
 * optional action buttons. Each public constructor fixes a kind number and packs its arguments
 * into the shared untyped fields, and Content picks the renderer for that kind. Each renderer
 * casts those fields back to the types its constructor stored. The caller must pass a ColumnScope
 * for the sheet and dropdown kinds and a LazyItemScope for the header, or the cast in Content
 * throws ClassCastException.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.WorkspaceUiState
import com.dalvaro.andcode.core.api.OpenCodeAgent

/**
 * Field meaning depends on kind: data is the agent list (0, 1) or WorkspaceUiState (2); flag is
 * loading or showActions; action is onDismiss or the wide button click; callback is onSelect or
 * the start button click; extra is the title, the expanded state or the end button click.
 */
class ChatModeSheet private constructor(
    private val kind: Int,
    private val data: Any?,
    private val flag: Boolean,
    private val action: () -> Unit,
    private val callback: Function<*>,
    private val extra: Any?) {

    // Agent dropdown entries
    constructor(
        items: List<OpenCodeAgent>,
        loading: Boolean,
        onDismiss: () -> Unit,
        onSelect: (String) -> Unit,
        expanded: MutableState<Boolean>
    ) : this(1, items, loading, onDismiss, onSelect, expanded)

    // Bottom sheet with a title row and a list
    constructor(
        items: List<OpenCodeAgent>,
        loading: Boolean,
        onSelect: (String) -> Unit,
        onDismiss: () -> Unit,
        title: String
    ) : this(0, items, loading, onDismiss, onSelect, title)

    // Workspace list header
    constructor(
        showActions: Boolean,
        onWideButtonClick: () -> Unit,
        state: WorkspaceUiState,
        onStartButtonClick: () -> Unit,
        onEndButtonClick: () -> Unit
    ) : this(2, state, showActions, onWideButtonClick, onStartButtonClick, onEndButtonClick)

    /**
     * The scope is untyped because the kinds need different receivers; for example, kind 2 with a
     * ColumnScope fails when cast to LazyItemScope.
     */
    @Composable
    fun Content(scope: Any) {
        // Any kind other than 0 or 1 falls through to the workspace header; the public
        // constructors only pass 0, 1 or 2.
        when (kind) {
            0 -> (scope as ColumnScope).ModalSheetContent()
            1 -> (scope as ColumnScope).DropdownContent()
            else -> (scope as LazyItemScope).WorkspaceSheetContent()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun ColumnScope.ModalSheetContent() {
        // Because of generic erasure, these casts check only the outer type at runtime, so a wrong
        // element or parameter type would fail later, where it is used.
        val items = this@ChatModeSheet.data as List<OpenCodeAgent>
        val loading = this@ChatModeSheet.flag
        val onSelect = this@ChatModeSheet.callback as (String) -> Unit
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For the sheet, action holds onDismiss, so the close icon dismisses without selecting
            // anything.
            IconButton(onClick = this@ChatModeSheet.action) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
            Text(
                text = this@ChatModeSheet.extra as String,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Normal,
                style = MaterialTheme.typography.titleSmall
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each agent row reports its name through onSelect, and every row is disabled while
            // loading is true.
            items(items) { item ->
                TextButton(onClick = { onSelect(item.name) }, enabled = !loading) {
                    Text(item.name)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun ColumnScope.DropdownContent() {
        val items = this@ChatModeSheet.data as List<OpenCodeAgent>
        val loading = this@ChatModeSheet.flag
        val onSelect = this@ChatModeSheet.callback as (String) -> Unit
        // extra holds the caller's expanded state; writing false after a pick collapses the menu.
        val expanded = this@ChatModeSheet.extra as MutableState<Boolean>
        // With no agents, a single placeholder row is shown: while loading it is disabled and
        // tagged for tests, otherwise clicking it runs onDismiss.
        if (items.isEmpty()) {
            // Empty state
            DropdownMenuItem(
                text = { Text(if (loading) "Loading…" else "No agents") },
                onClick = this@ChatModeSheet.action,
                modifier = if (loading) Modifier.testTag("chat-mode-loading") else Modifier,
                enabled = !loading
            )
        }
        // Agent rows ignore the loading flag; a click reports the name and then closes the menu,
        // and the test tag is built from the name.
        for (agent in items) {
            DropdownMenuItem(
                text = { Text(agent.name) },
                onClick = {
                    onSelect.invoke(agent.name)
                    expanded.value = false
                },
                modifier = Modifier.testTag("chat-mode-" + agent.name)
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun LazyItemScope.WorkspaceSheetContent() {
        // data is the WorkspaceUiState passed to the header constructor.
        val state = this@ChatModeSheet.data as WorkspaceUiState
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(2131756443),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Normal,
                style = MaterialTheme.typography.titleMedium
            )
            // The number shown is the size of state.workspaces, formatted into a string resource.
            Text(
                text = stringResource(2131755625, state.workspaces.size),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // flag is showActions here; when it is false, only the title row is drawn.
        if (this@ChatModeSheet.flag) {
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // callback holds onStartButtonClick; the two buttons share the row equally because
                // both use weight 1.
                Button(
                    onClick = this@ChatModeSheet.callback as () -> Unit,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("New")
                }
                // extra holds onEndButtonClick for this kind.
                Button(
                    onClick = this@ChatModeSheet.extra as () -> Unit,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Open")
                }
            }
            Spacer(Modifier.height(8.dp))
            // action holds onWideButtonClick, and this button takes the full width below the pair.
            Button(
                onClick = this@ChatModeSheet.action,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Clone")
            }
        }
    }
}
