/*
 * Builds composable lambdas that callers plug into lists, scaffold bodies, sheets and toolbars: an
 * option button, the server list, a star sheet, code viewer actions and a file actions row. Each
 * function captures its arguments and returns content for a particular scope. Click handlers are
 * action objects created inside remember, so they survive recomposition and are rebuilt only when
 * their listed keys change. The MutableState parameters are handed to the caller and to those
 * actions alike, which lets both work on the same flags.
 */
package app.settings3

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.actions.LaunchAction
import app.actions.SelectOptionAction
import app.github.GitHubStarSnapshot
import app.navigation.FormEventHandler
import app.theme.Dimensions
import app.ui.CodeViewerIcons
import app.ui.CodeViewerUiState
import app.ui.ContextAction
import app.ui.FileActionLabels
import app.ui.ShowStateAction
import kotlinx.coroutines.CoroutineScope

// Full-width button that is disabled while its option is the selected one
fun selectableOptionItem(
    option: String,
    onSelect: (String) -> Unit,
    selected: MutableState<String>,
    scope: CoroutineScope,
    value: String,
    snackbarHostState: SnackbarHostState,
): @Composable LazyItemScope.() -> Unit = {
    val enabled = selected.value != option
    Button(
        onClick = remember(onSelect, selected, scope, value) {
            // The keys are onSelect, selected, scope and value; a new snackbarHostState alone does
            // not rebuild the action.
            SelectOptionAction(onSelect, scope, selected, snackbarHostState, value)
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        content = McpScreenLabels.select,
    )
}

/**
 * Takes the scaffold's PaddingValues and applies them before the extra horizontal padding, so the
 * list clears the bars and then keeps side margins.
 */
fun serverListScreenContent(
    selectedId: String,
    onEvent: FormEventHandler,
    items: List<*>,
    firstState: MutableState<Boolean>,
    secondState: MutableState<Boolean>,
    thirdState: MutableState<Boolean>,
): @Composable (PaddingValues) -> Unit = { padding ->
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = Dimensions.horizontalPadding),
        content = remember(selectedId, onEvent, items) {
            // The content is rebuilt only when selectedId, onEvent or items change; the three
            // states are captured by the first built instance.
            ServerListContent(items, selectedId, onEvent, firstState, secondState, thirdState, 0)
        },
    )
}

/**
 * The column has 8dp vertical padding plus 28dp at the bottom, so the bottom inset is 36dp, and
 * its children are spaced 12dp apart.
 */
fun starSheetContent(
    snapshot: GitHubStarSnapshot,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit,
    onThirdAction: () -> Unit,
    onFourthAction: () -> Unit,
    footer: String,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        StarSnapshotSection(snapshot)
        // Comparing with true means a null starred value is shown the same as not starred.
        StarActionButtons(
            snapshot.starred == true,
            onFirstAction,
            onSecondAction,
            onThirdAction,
            onFourthAction,
        )
        StarSheetFooter(footer)
    }
}

/**
 * In edit mode only save and cancel are shown; otherwise edit (when allowed), search and menu
 * appear.
 */
fun codeViewerActions(
    state: CodeViewerUiState,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    onEdit: () -> Unit,
    firstToggle: MutableState<Boolean>,
    secondToggle: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    if (state.isEditing) {
        val isSaving = state.isSaving
        // Save needs both unsaved changes and no save in progress; a modified file that is already
        // saving keeps save disabled.
        IconButton(
            onClick = onSave,
            enabled = state.isModified() && !isSaving,
            content = CodeViewerIcons.save,
        )
        // Cancel is blocked during a save so the edit cannot be dropped mid-write.
        IconButton(
            onClick = onCancel,
            enabled = !isSaving,
            content = CodeViewerIcons.cancel,
        )
    } else {
        // Edit is hidden entirely for non-editable or read-only content, and only disabled while
        // loading.
        if (state.isEditable && !state.isReadOnly) {
            IconButton(
                onClick = onEdit,
                enabled = !state.isLoading,
                content = CodeViewerIcons.edit,
            )
        }
        // Remembered per toggle state, so a new MutableState gets a new action.
        IconButton(
            onClick = remember(firstToggle) { ShowStateAction(firstToggle, 6) },
            content = CodeViewerIcons.search,
        )
        IconButton(
            onClick = remember(secondToggle) { ShowStateAction(secondToggle, 7) },
            content = CodeViewerIcons.menu,
        )
    }
}

// Two equally wide buttons side by side
fun fileActionsItem(
    launcher: ManagedActivityResultLauncher<*, *>,
    context: Context,
    scope: CoroutineScope,
    firstState: MutableState<Boolean>,
    secondState: MutableState<Boolean>,
    thirdState: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // weight(1f) on both buttons splits the row width evenly after the 10dp gap.
        OutlinedButton(
            onClick = remember(launcher) { LaunchAction(launcher, 2) },
            modifier = Modifier.weight(1f),
            content = FileActionLabels.launcherButton,
        )
        OutlinedButton(
            onClick = remember(context, scope) {
                // Keyed on context and scope only; the three states are captured once with them.
                ContextAction(context, scope, firstState, secondState, thirdState, 1)
            },
            modifier = Modifier.weight(1f),
            content = FileActionLabels.actionButton,
        )
    }
}
