/*
 * Two composables for the crash report dialog. The first is a confirm button that puts the report
 * text on the clipboard. The second shows that same text in a bounded, scrollable, selectable
 * view.
 */
package app.chat

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/** The crash report dialog's confirm button: copies the report, then lets the caller close. */
@Composable
fun CopyReportButton(clipboard: ClipboardManager, report: String, onCopy: () -> Unit) {
    // The copy runs before onCopy, so the report is already on the clipboard if the caller closes
    // the dialog in that callback.
    TextButton(onClick = {
        clipboard.setText(AnnotatedString(report))
        onCopy()
    }) {
        Text(stringResource(R.string.chat_crash_copy))
    }
}

/** The crash report itself, selectable and scrollable, in a monospaced font. */
@Composable
fun ReportText(report: String) {
    // heightIn caps the box at 360 dp and verticalScroll lets a longer report scroll inside it,
    // while still allowing selection.
    SelectionContainer(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
        Text(report, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
    }
}
