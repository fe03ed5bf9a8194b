/*
 * Draws the code viewer from a CodeViewerUiState and passes its buttons on to the caller's
 * callbacks; the screen itself keeps only the line-wrap switch and the pending discard question.
 * The top bar swaps between editing actions (save, close) and viewing actions (edit, wrap) on
 * isEditing, and the body picks one view by a fixed precedence over the state's flags. Leaving the
 * screen and leaving the editor both go through a LeaveScreenLambda that shares pendingLeave with
 * the discard dialog, and that dialog ends in onCancelEdit or onBack. CodeLines shows the text as
 * one lazy row per line, coloured with the syntax theme chosen in the settings.
 */
package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.WrapText
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.SyntaxTheme
import app.theme.SyntaxThemes
import app.theme.codeFontFamily
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import viewer.ComposerEmptyMarker

/**
 * The code viewer: the file's lines with numbers and syntax colours, or, while editing, the text
 * in an editor. Saving and leaving the editor are offered only while editing; editing only for
 * files that allow it. Closing the editor or leaving the screen with unsaved changes asks first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CodeViewerScreen(
    state: CodeViewerUiState,
    onBack: () -> Unit,
    title: String,
    onEdit: () -> Unit,
    onTextChange: (String) -> Unit,
    onSave: () -> Unit,
    onCancelEdit: () -> Unit,
) {
    // Local to this screen and starts unwrapped each time it enters composition; only CodeLines
    // reads it.
    val wrapLines = remember { mutableStateOf(false) }
    // Null means no discard dialog; a non-null marker shows the dialog below and says which way to
    // leave on confirm.
    val pendingLeave = remember { mutableStateOf<ComposerEmptyMarker?>(null) }
    // Both helpers get the same pendingLeave, so the screen and the editor share one discard
    // dialog.
    val leaveScreen = LeaveScreenLambda(state, onBack, pendingLeave, 1)
    val leaveEditor = LeaveScreenLambda(state, onCancelEdit, pendingLeave, 0)
    // Enabled only while hasUnsavedChanges (editing and editedText differs from originalText);
    // otherwise system back keeps its default handling and never reaches leaveScreen.
    BackHandler(enabled = state.hasUnsavedChanges) { leaveScreen.invoke() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = { leaveScreen.invoke() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.code_viewer_back))
                    }
                },
                actions = {
                    if (state.isEditing) {
                        // isModified is the same test as hasChanges, so save stays off until the
                        // text differs from where the edit started, and it stays off while a save
                        // is running.
                        IconButton(onClick = onSave, enabled = state.isModified() && !state.isSaving) {
                            Icon(Icons.Filled.Save, stringResource(R.string.code_viewer_save))
                        }
                        // Disabled during a save so the editor cannot close while the write is
                        // still in flight.
                        IconButton(onClick = { leaveEditor.invoke() }, enabled = !state.isSaving) {
                            Icon(Icons.Filled.Close, stringResource(R.string.code_viewer_cancel_edit))
                        }
                    } else {
                        // Binary files never show the edit button; canEdit also waits for loading
                        // to finish, so the button appears disabled before it becomes usable.
                        if (state.isEditable && !state.isReadOnly) {
                            IconButton(onClick = onEdit, enabled = state.canEdit && !state.isPreparingEdit) {
                                Icon(Icons.Filled.Edit, stringResource(R.string.code_viewer_edit))
                            }
                        }
                        IconButton(onClick = { wrapLines.value = !wrapLines.value }) {
                            Icon(Icons.AutoMirrored.Filled.WrapText, stringResource(R.string.code_viewer_wrap))
                        }
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Order matters: a loading or preparing spinner hides everything else, and a load
            // error or binary notice wins over the editor, so editError (not error) is the only
            // failure shown while editing.
            when {
                state.isLoading || state.isPreparingEdit ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                state.error != null -> CodeViewerMessage(state.error)
                state.isBinary -> CodeViewerMessage(stringResource(R.string.code_viewer_binary))
                state.isEditing -> Column(Modifier.fillMaxSize().padding(8.dp)) {
                    state.editError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Disabled while saving, so no keystroke can change editedText under a running
                    // save.
                    OutlinedTextField(
                        value = state.editedText,
                        onValueChange = onTextChange,
                        enabled = !state.isSaving,
                        modifier = Modifier.fillMaxSize(),
                        textStyle = TextStyle(fontFamily = codeFontFamily, fontSize = 12.sp, lineHeight = 18.sp),
                    )
                }
                else -> CodeLines(state.content.lines(), wrapLines.value)
            }
        }
    }
    // Dismissing or choosing keep editing only clears the marker; confirming clears it first and
    // then calls onCancelEdit for LEAVE_EDITOR, or onBack for any other marker.
    pendingLeave.value?.let { leave ->
        AlertDialog(
            onDismissRequest = { pendingLeave.value = null },
            title = { Text(stringResource(R.string.code_viewer_discard_title)) },
            text = { Text(stringResource(R.string.code_viewer_discard_text)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingLeave.value = null
                    if (leave == ComposerEmptyMarker.LEAVE_EDITOR) onCancelEdit() else onBack()
                }) { Text(stringResource(R.string.code_viewer_discard)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingLeave.value = null }) { Text(stringResource(R.string.code_viewer_keep_editing)) }
            },
        )
    }
}

/**
 * Used for the load error and the binary-file notice.
 */
@Composable
private fun CodeViewerMessage(text: String) {
    Text(text, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun CodeLines(lines: List<String>, wrap: Boolean) {
    // The syntax theme chosen in the settings; an unknown name keeps the default one.
    val settings by (LocalContext.current.applicationContext as AndCodeApplication).settingsStore().settingsFlow.collectAsState()
    // The cast also falls back to LocalSyntaxTheme when the name maps to something that is not a
    // SyntaxTheme.
    val theme = SyntaxThemes.themesByName[settings.syntaxTheme] as? SyntaxTheme ?: LocalSyntaxTheme.current
    val search = remember { mutableStateOf("") }
    // Remembered once, then overwritten on each composition, so the state object captured by the
    // remembered line lambda below stays the same and still follows wrap.
    val expanded = remember { mutableStateOf(wrap) }
    expanded.value = wrap
    val horizontal = rememberScrollState()
    // Wrapped rows are held to the screen width; unwrapped rows scroll sideways instead of being
    // cut.
    val rowModifier = if (wrap) Modifier.fillMaxWidth() else Modifier.horizontalScroll(horizontal)
    // Keyed on lines and theme only, so toggling wrap reuses the lambda and reaches it through
    // expanded.
    val line = remember(lines, theme) { ScreenContentLambda(lines, theme, search, expanded, 0) }
    LazyColumn(Modifier.fillMaxSize()) {
        // One row per entry of content.lines(): text ending in a newline, such as "a\n", gives two
        // rows, "a" and an empty one.
        items(lines.size) { index ->
            Row(rowModifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                IndexedItemContent.Content(index)
                line(this, index)
            }
        }
    }
}
