/*
 * Builds the editor panel as a composable column: a header wired to a submit action and a toggle
 * action, then a banner, then a fixed-height text field. Callers construct the class with state
 * holders and callbacks and call it during composition. The field shows textState's value and
 * writes edits back through a StateUpdate bound to that same state.
 */
package app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.editor.EditorBanner
import app.editor.EditorModel
import app.editor.StateUpdate
import app.ui.EditorField
import app.ui.EditorHeader
import app.ui.modifiers.editorFrame

/**
 * Editor panel: header with its actions, a banner, and the text field bound to [textState].
 */
class EditorPanelContent(
  val model: EditorModel,
  val onHeaderAction: () -> Unit,
  val selectionState: MutableState<*>,
  val onSubmit: (Any?) -> Unit,
  val textState: MutableState<String>,
  val toggleState: MutableState<*>,
  val onHeaderSecondaryAction: () -> Unit,
  val enabled: Boolean,
  val onBannerClick: () -> Unit,
  val onFieldAction: (Any?) -> Unit,
  val onFieldSecondaryAction: (Any?) -> Unit,
) {
  @Composable
  operator fun invoke() {
    Column {
      // Keyed on every value it captures, so a new model, state or callback yields a fresh
      // SubmitEditAction instead of one holding stale references.
      val submit = remember(model, selectionState, onSubmit, textState) {
        SubmitEditAction(model, onSubmit, selectionState, textState)
      }
      val toggle = remember(toggleState) { StateAction(toggleState, 2) }
      EditorHeader(model, false, onHeaderAction, submit, toggle, onHeaderSecondaryAction)
      EditorBanner(onBannerClick, null, enabled)
      // Reading textState.value here subscribes this composable, so each edit recomposes the panel
      // with the new text.
      val text = textState.value
      val fieldModifier = Modifier.fillMaxWidth().height(280.dp).editorFrame()
      val onTextChange = remember(textState) { StateUpdate(textState, 7) }
      EditorField(model, text, fieldModifier, enabled, onTextChange, onFieldAction, onFieldSecondaryAction)
    }
  }
}
